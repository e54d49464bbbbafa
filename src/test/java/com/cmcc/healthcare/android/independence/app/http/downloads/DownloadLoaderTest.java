/*
 * Serves a fixed random body of 100000 bytes from a JDK HttpServer that honours Range headers,
 * runs two downloads through DownloadLoader's queue and compares the saved files with the body. A
 * record in Sql_Lite, together with a file holding its first block of bytes, sets up b.apk so that
 * it must skip its first part while a.apk fetches all three. The second test checks that
 * CopyOfSql_Lite's get_done returns when called from a thread other than the test's.
 */
package com.cmcc.healthcare.android.independence.app.http.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.db.CopyOfSql_Lite;
import com.cmcc.healthcare.android.independence.app.db.Sql_Lite;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;

/**
 * The download queue against a file server on 127.0.0.1: one file from the start, one resumed from
 * the counts kept in Sql_Lite, both at once (the queue runs two).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadLoaderTest {

    @Test
    public void downloadsInPartsAndResumesFromSavedCounts() throws Exception {
        final byte[] body = new byte[100000];
        // Seed 1 makes the body the same on every run.
        new Random(1).nextBytes(body);
        final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A ranged request is recorded and gets a 206 with the inclusive slice bytes=from-to;
            // a request without Range gets the whole body with 200.
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = body.length - 1;
            if (range != null) {
                ranges.add(exchange.getRequestURI().getPath() + " " + range);
                String[] bounds = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(bounds[0]);
                to = Integer.parseInt(bounds[1]);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            // A failed write ends only that response, leaving the server up for later requests.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, to - from + 1);
            } catch (Exception ignored) {
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            AppContext app = (AppContext) RuntimeEnvironment.getApplication();
            Sql_Lite sql = new Sql_Lite(app);
            app.setSql_lite(sql);
            // b.apk: its first part was fetched before
            int block = (body.length + 2) / 3;
            // Recorded with 3 parts and block as its count, while the file below holds exactly the
            // first block bytes.
            sql.insert_value(2, "b.apk", base + "/b.apk", body.length, 3, block, 0, 0, 0);
            new File(StaticField.DOWNLOAD_PATH).mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(StaticField.DOWNLOAD_PATH, "b.apk"))) {
                out.write(body, 0, block);
            }

            DownloadLoader loader = DownloadLoader.getInstance(app);
            loader.joinQueue(new DownloadFile(1, "a.apk", base + "/a.apk", app));
            loader.joinQueue(new DownloadFile(2, "b.apk", base + "/b.apk", app));
            // Both tasks are running at once rather than one waiting behind the other.
            assertEquals(2, loader.getDownloadingTaskNum());

            Me.await(() -> loader.getDownloadQueue().isEmpty());
            assertEquals(2, sql.get_done_record().size());
            assertArrayEquals(body, Files.readAllBytes(new File(StaticField.DOWNLOAD_PATH, "a.apk").toPath()));
            assertArrayEquals(body, Files.readAllBytes(new File(StaticField.DOWNLOAD_PATH, "b.apk").toPath()));
            // a.apk fetches its first part and b.apk does not; three ranged requests for a.apk and
            // two for b.apk make five in all.
            assertTrue(ranges.contains("/a.apk bytes=0-" + (block - 1)));
            assertFalse(ranges.contains("/b.apk bytes=0-" + (block - 1)));
            assertEquals(5, ranges.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aDownloadMarkedDoneFromItsOwnThreadLetsTheThreadGoOn() throws Exception {
        CopyOfSql_Lite sql = new CopyOfSql_Lite(RuntimeEnvironment.getApplication());
        // A record of 10 bytes in one part for id 3; its URL is never fetched.
        sql.insert_value(3, "c.apk", "http://127.0.0.1/c.apk", 10, 1, 10, 0, 0, 0);
        AtomicBoolean returned = new AtomicBoolean();
        Thread download = new Thread(() -> {
            sql.get_done(3);
            returned.set(true);
        });
        download.start();
        // The 5 second limit keeps a stuck get_done from hanging the run; returned then stays
        // false and the assertion fails.
        download.join(5000);
        assertTrue(returned.get());
        // The record then counts among the done ones.
        assertEquals(1, sql.get_done_record().size());
    }
}
