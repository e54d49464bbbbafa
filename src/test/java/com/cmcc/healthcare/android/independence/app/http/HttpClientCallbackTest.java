/*
 * Runs a JDK HttpServer on a free local port and posts to three paths with HttpClient.post,
 * collecting each callback as a line in outcomes. The handler decodes the form body into a sorted
 * map and replies by path: a success with a device list, a refusal with status 0, or an HTML body.
 * Each post is followed by await, so outcome n belongs to post n.
 */
package com.cmcc.healthcare.android.independence.app.http;

import static org.junit.Assert.assertEquals;


import com.cmcc.healthcare.android.independence.app.entity.MyDevice;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;

/**
 * HttpClient.post with an HttpCallback against a server on 127.0.0.1: a bean goes out as its
 * non-null fields, the {status,result,errmsg} reply is parsed into HttpResult (an object result as
 * JSON text), status "0" and a body that is no JSON go to onError.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientCallbackTest {

    /**
     * Filled by the callback; each entry is "ok " or "error " followed by the result or the error
     * message.
     */
    private final List<String> outcomes = new ArrayList<String>();

    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onError(HttpResult httpResult) {
            outcomes.add("error " + httpResult.getErrmsg());
        }

        @Override
        public void onSuccess(HttpResult httpResult) {
            outcomes.add("ok " + httpResult.getResult());
        }
    };

    @Test
    public void postsFormAndParsesReply() throws Exception {
        // A TreeMap keeps keys sorted, so toString gives a fixed order such as {binding=1,
        // userid=u1}.
        final Map<String, String> received = new TreeMap<String, String>();
        // Port 0 lets the system pick a free port, read back below for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Pairs without an equals sign are skipped, and values are URL-decoded so text arrives
            // as it was sent.
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    received.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            String path = exchange.getRequestURI().getPath();
            String reply = path.equals("/list") ? "{\"status\":\"1\",\"result\":[{\"devicename\":\"血压计\",\"active\":\"1\"}],\"errmsg\":\"\"}"
                    : path.equals("/refused") ? "{\"status\":\"0\",\"result\":\"\",\"errmsg\":\"无此用户\"}" : "<html>busy</html>";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            MyDevice device = new MyDevice();
            device.setUserid("u1");
            device.setBinding("1");
            HttpClient.post(base + "/list", device, callback);
            await(1);
            // Only the two fields set on the bean are sent; its null fields are left out.
            assertEquals("{binding=1, userid=u1}", received.toString());
            // substring(3) drops "ok "; the list result arrives as JSON text and is parsed back
            // into beans.
            List<MyDevice> devices = JsonUtil.parseList(outcomes.get(0).substring(3), MyDevice.class);
            assertEquals("血压计", devices.get(0).getDevicename());

            HttpClient.post(base + "/refused", new HashMap<String, String>(), callback);
            await(2);
            HttpClient.post(base + "/busy", new HashMap<String, String>(), callback);
            await(3);
            assertEquals("error 无此用户", outcomes.get(1));
            // A body that is not JSON is reported with this fixed message, not with the server's
            // text.
            assertEquals("error 请求结果解析异常", outcomes.get(2));
        } finally {
            server.stop(0);
        }
    }

    /**
     * After the condition holds, the exact count is asserted, so an extra callback also fails the
     * test.
     */
    private void await(int count) throws InterruptedException {
        Me.await(() -> outcomes.size() >= count);
        assertEquals(count, outcomes.size());
    }
}
