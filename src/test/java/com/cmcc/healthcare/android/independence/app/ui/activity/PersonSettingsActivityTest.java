/*
 * Signs up and signs in one account, opens PersonSettingsActivity and checks each settings action
 * end to end: logout through a confirm dialog, clearing the image cache folder on external
 * storage, the about pages, and an update published on the test server. The update test follows
 * the download past the activity into ApkUpdateService, built and started by hand from the intent
 * the activity issued, and ends at the install intent the service starts from the application.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.constants.BoundKeyConstants;
import com.cmcc.healthcare.android.independence.app.entity.ApkDownloadInfo;
import com.cmcc.healthcare.android.independence.app.service.ApkUpdateService;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CustomDialog;
import com.cmcc.healthcare.android.independences.R;

import portal.PersonalCenter;

/** Settings (Me tab → 设置): log out, clear the cache, update, about. */
@RunWith(RobolectricTestRunner.class)
public class PersonSettingsActivityTest {

    private Me me;
    private PersonSettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        me = new Me();
        me.signUpAndIn("13900000001", "abc123");
        settings = me.open(R.id.me_settings, PersonSettingsActivity.class);
    }

    @After
    public void tearDown() {
        me.server.stop();
    }

    @Test
    public void logoutClearsTheUserAndShowsTheMainScreen() {
        settings.findViewById(R.id.settings_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog posts further work to the main thread, and idling the main looper
        // runs it before the state is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(me.app.isUserLoginStatus());
        assertEquals("", me.app.getUserUid());
        // Logout must remove the uid saved under Login.
        assertNull(me.app.preferences.getString("Login", null));
        // The default is true, so this passes only if AUTO_ISCHECK is stored as false, not merely
        // removed.
        assertFalse(me.app.preferences.getBoolean("AUTO_ISCHECK", true));
        // The logout entry is hidden once signed out.
        assertEquals(View.GONE, settings.findViewById(R.id.settings_logout).getVisibility());
        Me.next(settings, MainActivity.class);
    }

    @Test
    public void clearCacheEmptiesTheImageCache() throws Exception {
        // A file is seeded in JkyAndroid/imageCache on external storage so the clear has something
        // to delete.
        File cached = new File(Environment.getExternalStorageDirectory(), "JkyAndroid/imageCache/a.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        settings.findViewById(R.id.settings_clear_cache_panel).performClick();
        Me.awaitToast("清除完成");
        assertFalse(cached.exists());
    }

    @Test
    public void newVersionIsOfferedDownloadedFromTheServerAndHandedToTheInstaller() throws Exception {
        // With only this release published, the check must report the installed version as the
        // latest.
        me.server.publish("和健康", "1.0", 1, false, "当前版本");
        settings.findViewById(R.id.settings_update_version_panel).performClick();
        Me.awaitToast("当前已是最新版本:1.0");

        me.server.publish("和健康", "1.1", 2, false, "修复问题");
        byte[] apk = "PK new release".getBytes(StandardCharsets.UTF_8);
        // The second release's file name is read from releases index 1, so download_apk/ plus that
        // name serves these known bytes.
        PersonalCenter.of(me.server).files.put("download_apk/" + me.server.releases.get(1).getString("softwareFile"), apk);
        settings.findViewById(R.id.settings_update_version_panel).performClick();
        // The update prompt is shown after the check returns; waiting on its type and visibility
        // avoids grabbing an earlier dialog.
        Me.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tvLog)).getText().toString());
        button(dialog.getWindow().getDecorView(), "更新").performClick();

        // The activity only issues a start intent and Robolectric does not run the service, so the
        // test builds it from that intent and calls onStartCommand itself.
        Intent start = shadowOf(settings).getNextStartedService();
        assertEquals(ApkUpdateService.class.getName(), start.getComponent().getClassName());
        // The download parameters travel as a serializable extra, and their local path is where
        // the file must land.
        ApkDownloadInfo info = (ApkDownloadInfo) start.getSerializableExtra(BoundKeyConstants.APK_AUTO_UPLOAD_PARAM_OBJ);
        ApkUpdateService service = Robolectric.buildService(ApkUpdateService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        Me.await(() -> new File(info.getLocalFile()).exists());
        assertArrayEquals(apk, Files.readAllBytes(new File(info.getLocalFile()).toPath()));
        // The install intent is started from the application context, so it is read from the app's
        // shadow, not the activity's.
        Me.await(() -> shadowOf(me.app).peekNextStartedActivity() != null);
        Intent install = shadowOf(me.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(info.getLocalFile(), install.getData().getPath());
    }

    @Test
    public void aboutOpensTheAboutPage() {
        settings.findViewById(R.id.settings_about_us_panel).performClick();
        FavorableDetailsActivity about = Me.next(settings, FavorableDetailsActivity.class);
        // About opens the shared details screen, which the flag extra tells to show the about
        // content.
        assertEquals("aboutUs", about.getIntent().getStringExtra("flag"));
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.title_middle_tv)).getText().toString());

        // AboutUsActivity is built directly because this flow does not open it; its name row must
        // match app_name.
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(aboutUs.getString(R.string.app_name), ((TextView) aboutUs.findViewById(R.id.name)).getText().toString());
    }

    /**
     * Depth-first search for a Button with exactly this label; returns null when none matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString()))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null)
                    return b;
            }
        return null;
    }
}
