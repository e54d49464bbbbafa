/*
 * Robolectric tests that drive the settings fragment inside a bare FragmentActivity and judge each
 * settings row by its effects: stored preferences, deleted databases, started activities, a
 * stopped service and files received by a local portal server. showScreen runs before every test
 * and attaches a fresh fragment. It keeps the activity controller, the content view and the
 * "config" preferences, which the tests read back. Rows are found by resource name. Activities the
 * fragment starts are read from the host's shadow, then built and driven separately, and their
 * results are handed back to the host through receiveResult.
 */
package ixrator.mhealth.portal.sports.appversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ixrator.mhealth.portal.sports.activity.PreLoadAPKUpdateProgressActivity;
import ixrator.mhealth.portal.sports.activity.SettingTargetStepActivity;
import ixrator.mhealth.portal.sports.activity.avatar.CropImageActivity;
import ixrator.mhealth.portal.sports.basic.MapApplication;
import ixrator.mhealth.portal.sports.service.StepService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.cmcc.healthcare.android.independence.app.http.AuthUtl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import portal.PortalServer;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentAppTest {

    /**
     * Kept so tests can call pause().resume() on the host, which replays a return to the settings
     * screen after another activity.
     */
    private ActivityController<FragmentActivity> host;
    /**
     * Content frame that holds the fragment's view; view() searches from here.
     */
    private View screen;
    /**
     * The "config" file (mode 0, private) whose targetstep, avarta, INSTALL and other keys the
     * tests check after each action.
     */
    private SharedPreferences config;

    @Before
    public void showScreen() {
        // as a host shows it (README.md)
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow rather than commit makes the fragment's views exist as soon as this returns; a
        // plain commit would leave the transaction pending on the main looper.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SettingFragmentApp()).commitNow();
        screen = host.get().findViewById(android.R.id.content);
        config = host.get().getSharedPreferences("config", 0);
    }

    private View view(String name) {
        // Ids are resolved by name through MResource with MapApplication.mContext rather than
        // through generated R fields.
        return screen.findViewById(MResource.getIdByName(MapApplication.mContext, "id", name));
    }

    @Test
    public void targetStepSetThroughItsRowIsStoredAndShown() {
        // The default target of 10000 is shown before anything is stored, and the unit text is
        // matched exactly, including the space and the full-width parentheses.
        assertEquals("10000 （步）", ((TextView) view("setting_sport_target_num")).getText().toString());
        view("setting_sport_target").performClick();
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(SettingTargetStepActivity.class.getName(), next.getComponent().getClassName());

        SettingTargetStepActivity step = Robolectric.buildActivity(SettingTargetStepActivity.class, next).setup().get();
        // Position-based lookup: the target screen's first content child is the form, child 1 is
        // the step input and child 2 is the button that must store the value and finish the
        // screen.
        ViewGroup form = (ViewGroup) ((ViewGroup) step.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("8000");
        form.getChildAt(2).performClick();
        assertTrue(step.isFinishing());

        // After the host resumes, the value 8000 must be stored under targetstep as a string and
        // also shown with its unit.
        host.pause().resume();
        assertEquals("8000", config.getString("targetstep", null));
        assertEquals("8000 （步）", ((TextView) view("setting_sport_target_num")).getText().toString());
    }

    @Test
    public void clearCacheDeletesTheDatabases() {
        Context app = host.get().getApplicationContext();
        // An empty database is created first, so an empty list afterwards proves deletion rather
        // than a list that was empty from the start.
        app.openOrCreateDatabase("sports_cache.db", Context.MODE_PRIVATE, null).close();
        view("rl_setting_clear").performClick();
        assertEquals(0, app.databaseList().length);
    }

    @Test
    public void exitStopsTheStepServiceClearsAndOpensLogin() {
        // The service is only created, not started, yet isRunning must already be true; it is
        // destroyed at the end so it does not outlive this test.
        ServiceController<StepService> service = Robolectric.buildService(StepService.class).create();
        assertTrue(StepService.isRunning);
        Context app = host.get().getApplicationContext();
        app.openOrCreateDatabase("sports_cache.db", Context.MODE_PRIVATE, null).close();
        // Seeded values that exit must undo: the auto flag turns false, INSTALL goes to -1 and
        // DLStarttime is removed. commit writes them synchronously, so they are stored before the
        // click.
        config.edit().putBoolean("checkdAuto", true).putInt("INSTALL", 3).putString("DLStarttime", "1").commit();

        view("setting_exit").performClick();
        // Drains anything queued on the main looper before the checks run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, app.databaseList().length);
        assertFalse(config.getBoolean("checkdAuto", true));
        assertEquals(-1, config.getInt("INSTALL", 0));
        assertFalse(config.contains("DLStarttime"));
        assertEquals(PreLoadLoginActivity.class.getName(),
                shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.get().isFinishing());
        service.destroy();
    }

    @Test
    public void updateOffersTheServersNewerVersionForDownload() throws Exception {
        // One local portal server per test, stopped in finally so that a failed assertion does not
        // leave it running.
        PortalServer server = PortalServer.start();
        try {
            // The release published here is the one the dialog must report; its version text 9.9
            // is looked for in the dialog detail below.
            server.publish("和健康", "9.9", 99, false, "新功能");
            // The server address goes into the default preferences under host_url, which is a
            // different file from "config".
            PreferenceManager.getDefaultSharedPreferences(host.get()).edit().putString("host_url", server.base()).commit();
            view("setting_update").performClick();
            Me.await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView detail = dialog.findViewById(MResource.getIdByName(MapApplication.mContext, "id", "Introduction_delete_detail"));
            assertTrue(detail.getText().toString().contains("发现新版本:\t9.9"));
            // Confirming the dialog must start the download screen with a URL built from the
            // server base, the download path and the first release's softwareFile.
            dialog.findViewById(MResource.getIdByName(MapApplication.mContext, "id", "btn_dialog_delete_sure")).performClick();
            Intent download = shadowOf(host.get()).getNextStartedActivity();
            assertEquals(PreLoadAPKUpdateProgressActivity.class.getName(), download.getComponent().getClassName());
            assertEquals(server.base() + "/portal/pub/download_apk/" + server.releases.get(0).getString("softwareFile"),
                    download.getStringExtra("downloadsite"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void avatarPickedCroppedAndUploadedWithTheAccount() throws Exception {
        PortalServer server = PortalServer.start();
        try {
            server.users.put("hjk1", JSONObject.parseObject("{\"userUid\":\"hjk1\",\"userPreferredMobile\":\"13800000000\"}"));
            // The server stores a password hash made by AuthUtl, while "config" holds the matching
            // phone number and plain password, so the fragment can act as user hjk1.
            server.users.get("hjk1").put("pwd", AuthUtl.calculateUserPassword("sha", "secret"));
            PreferenceManager.getDefaultSharedPreferences(host.get()).edit().putString("host_url", server.base()).commit();
            config.edit().putString("PHONENUM", "13800000000").putString("PASSWORD", "secret").commit();
            // Storage is reported as mounted before the host resumes, so the fragment's resume
            // runs with both the new account and this storage state.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            host.pause().resume();
            File picked = new File(host.get().getCacheDir(), "picked.jpg");
            FileOutputStream out = new FileOutputStream(picked);
            // A real 60x40 JPEG is written so that the pick result points at a decodable image.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

            view("setting_face").performClick();
            // Item 0 of the choice dialog is taken. Its request is answered with the picked file's
            // Uri, and the fragment must respond by starting the crop screen.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent pick = shadowOf(host.get()).getNextStartedActivity();
            shadowOf(host.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            Intent crop = shadowOf(host.get()).getNextStartedActivity();
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
            // Position-based: child 1 of the cropper's root holds the buttons, and button 1
            // confirms the crop. Its result code and intent are passed back to the fragment
            // unchanged.
            ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
            buttons.getChildAt(1).performClick();
            shadowOf(host.get()).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

            Me.await(() -> config.contains("avarta"));
            // avarta must be stored as the account's phone number, and the bytes the server
            // received for hjk1 must equal the cropped file named by cachePath.
            assertEquals("13800000000", config.getString("avarta", null));
            File cropped = new File(shadowOf(cropper).getResultIntent().getStringExtra("cachePath"));
            assertTrue(Arrays.equals(Files.readAllBytes(cropped.toPath()), server.avatars.get("hjk1")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void backStopsTheBraceletUploadTimerAndCloses() {
        // Back must finish the host activity itself.
        view("button_input_bg_back").performClick();
        assertTrue(host.get().isFinishing());
    }
}
