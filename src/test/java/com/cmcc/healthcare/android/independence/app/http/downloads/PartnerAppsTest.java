/*
 * Checks partner-app handling against a local PortalServer. setUp publishes three apps, grants two
 * of them to the empty user id and serves a random installer for each. The first test pulls the
 * app list and version list into AppEntityList and queues every installer in DownloadLoader. It
 * then cuts the server during the third download, resumes after a restart and starts an installed
 * app with an account extra. The second test asks AppContext to download one app by name and
 * follows the confirmation dialog to the installer intent. DownloadLoader and AppEntityList are
 * singletons, so Me.newStart resets them before each test.
 */
package com.cmcc.healthcare.android.independence.app.http.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.entity.AppEntity;
import com.cmcc.healthcare.android.independence.app.entity.AppEntityList;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.activity.MainActivity;
import com.cmcc.healthcare.android.independence.app.utils.StartApp;
import com.cmcc.healthcare.android.independences.R;

import portal.Messages;
import portal.PersonalCenter;
import portal.PortalServer;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;

/** Partner apps: the list from the server, their installers through the download queue, an installed one started; one app fetched by DownloadHandler. */
@RunWith(RobolectricTestRunner.class)
public class PartnerAppsTest {

    /**
     * Order matters: the app at index i is served as app(i+1)-2.0.apk, has id i+1 and is expected
     * at list position i.
     */
    private static final String[] APPS = {"爱动力", "体检通", "爱护心"};
    private PortalServer server;
    private AppContext app;
    /**
     * Installer bodies in APPS order; each is 10 << 20 plus its index bytes long (10485760,
     * 10485761, 10485762), so the size check in the first test can tell the three apart.
     */
    private final List<byte[]> installers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the queue and the app list are singletons: a new start of the app begins without them
        Me.newStart(DownloadLoader.class, AppEntityList.class);
        server = new Me().server;
        app = (AppContext) RuntimeEnvironment.getApplication();
        // A fixed seed gives the same installer bytes on every run.
        Random random = new Random(15);
        for (int i = 0; i < APPS.length; i++) {
            server.publish(APPS[i], "2.0", 2, false, "新版");
            // Only the first two are granted, which is why the third comes back with isHasRight
            // false.
            if (i < 2)
                Messages.of(server).grant("", APPS[i]);   // the list below is asked for with no userUid
            byte[] apk = new byte[(10 << 20) + i];
            random.nextBytes(apk);
            installers.add(apk);
        }
        // The installers live in the server's file map, so the server started again in the first
        // test must have them put there again.
        serveInstallers(server);
    }

    @After
    public void tearDown() {
        // Stops whichever server the field holds; the first test replaces the field, so the
        // restarted server is the one stopped.
        server.stop();
    }

    @Test
    public void appListDownloadedTwoAtOnceResumedAfterALostConnectionAndInstalledAppStarted() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();   // the main screen opens the download records
        AppEntityList list = AppEntityList.getInstance(app);
        // The reply's result array fills the list, and the await below polls until all three apps
        // are in it.
        app.commonGetAppList("", handler(r -> list.updateFromAppList(r.getJSONArray("result"))), true);
        Me.await(() -> list.getAppList().size() == 3);
        // The version reply carries its list as a JSON string under jsonResult, so it is parsed a
        // second time; a download URL on the third app shows the version data has been merged.
        app.updateVersion(handler(r -> list.updateFromVersionList(new JSONArray(r.getString("jsonResult")))), true);
        Me.await(() -> list.getAppList().get(2).getDownloadUrl() != null);
        assertTrue(list.getAppList().get(0).isHasRight());
        assertFalse(list.getAppList().get(2).isHasRight());

        DownloadLoader loader = DownloadLoader.getInstance(app);
        for (AppEntity a : list.getAppList())
            loader.joinQueue(new DownloadFile(Integer.parseInt(a.getId()), a.getNewFileName(), a.getDownloadUrl(), app));
        // With all three joined, the test expects two downloads running and id 3 waiting.
        assertEquals(2, loader.getDownloadingTaskNum());
        assertEquals(State.wait_for_download, loader.getDownloadFileQueueItem(3).get_flag());

        // the connection is lost while the third one loads; the app starts again later, with the server back
        while (!app.getSql_lite().get_record(3))
            ShadowLooper.idleMainLooper();
        // Idling until the database holds a record for id 3 means the third transfer has begun, so
        // stopping the server here breaks it partway; the await then lasts until the failure has
        // emptied the queue.
        server.stop();
        Me.await(() -> loader.getDownloadQueue().isEmpty());
        // A new Me brings up a fresh server, which needs the installers again before anything is
        // resumed.
        server = new Me().server;
        serveInstallers(server);
        // startListen is called again after the restart and before the resumes; the loop walks a
        // copy because resuming can change the queue while it is being walked.
        loader.startListen();
        for (DownloadFileQueueItem item : new ArrayList<>(loader.getDownloadQueue()))
            loader.downloadResume(item.get_filename());
        Me.await(() -> loader.getDownloadQueue().isEmpty());

        // Each file on disk must equal its installer byte for byte, so the resumed third download
        // neither lost nor repeated bytes.
        for (int i = 0; i < 3; i++) {
            AppEntity a = list.getAppList().get(i);
            assertTrue(a.isHasDownloaded());
            assertArrayEquals(installers.get(i), Files.readAllBytes(new File(StaticField.DOWNLOAD_PATH, a.getNewFileName()).toPath()));
        }
        // Each downloaded entry holds the id at index 1 and the size at index 3; for example id 3
        // maps to installers[2], whose length is 10485762.
        for (String[] done : loader.getDownloadedQ())
            assertEquals(String.valueOf(installers.get(Integer.parseInt(done[1]) - 1).length), done[3]);

        // 已安装的爱动力：启动它，带上账号
        PackageInfo sports = new PackageInfo();
        sports.packageName = "ixrator.mhealth.portal.sports";
        sports.versionName = "2.0";
        sports.applicationInfo = new ApplicationInfo();
        sports.applicationInfo.packageName = sports.packageName;
        // The PackageManager shadow now reports this package, and updateInstalledStatus is what
        // makes the list see it as installed.
        shadowOf(app.getPackageManager()).installPackage(sports);
        list.updateInstalledStatus();
        AppEntity adl = list.getInstalledAndRightAppList().get(0);
        Bundle account = new Bundle();
        account.putString("com.cmcc.jky.android.ACCOUNT", "hjk1");
        // The asserts check that the launch goes to the entity's start activity and that the
        // account extra from the bundle reached it.
        new StartApp(app, account).startAPP(adl.getPackageName(), adl.getStartActivity());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("ixrator.mhealth.portal.sports.activity.PreLoadActivity", started.getComponent().getClassName());
        assertEquals("hjk1", started.getStringExtra("com.cmcc.jky.android.ACCOUNT"));
    }

    @Test
    public void appDownloadedByNameAfterConfirmationAndHandedToTheInstaller() throws Exception {
        // A plain Activity is enough to host the confirmation dialog that downLoadApp shows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        app.downLoadApp("体检通", activity);
        Me.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Pressing the positive button starts the download; the await then ends when any activity
        // start has been recorded.
        confirm.findViewById(R.id.alertdialog_pos).performClick();
        Me.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path must hold the second installer, the one served for the app at
        // index 1.
        assertArrayEquals(installers.get(1), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /**
     * Maps app index i to download_apk/app(i+1)-2.0.apk, for example index 0 to app1-2.0.apk.
     */
    private void serveInstallers(PortalServer s) {
        for (int i = 0; i < APPS.length; i++)
            PersonalCenter.of(s).files.put("download_apk/app" + (i + 1) + "-2.0.apk", installers.get(i));
    }

    /**
     * Lets a lambda read the response and throw checked exceptions, which the IResult callbacks do
     * not declare.
     */
    interface Reply {
        void read(JSONObject response) throws Exception;
    }

    /** what a caller of these requests does with the reply */
    private static IResult handler(Reply reply) {
        // Error and skip callbacks do nothing, so a failed request shows up only as an await in
        // the test that never completes.
        return new IResult() {
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                try {
                    reply.read(response);
                } catch (Exception e) {
                    // the version check's second reply has no jsonResult
                }
            }

            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
            }

            public void onErrorSkipJSONObject(JSONObject response) {
            }
        };
    }

}
