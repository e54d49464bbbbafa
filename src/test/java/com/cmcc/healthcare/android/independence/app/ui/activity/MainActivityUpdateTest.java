/*
 * One Robolectric test for the version check MainActivity runs at startup. The test creates Me,
 * publishes a forced release on its server, opens MainActivity, waits for a CustomDialog, checks
 * that it has no 跳过 button, then taps 更新. The service intent must start ApkUpdateService and carry
 * an ApkDownloadInfo whose remote URL names the release's softwareFile and whose local file ends
 * with the version. button() finds a dialog button by its text anywhere in the view tree. me is
 * assigned inside the test, not in a @Before method, and tearDown relies on it having been set.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cmcc.healthcare.android.independence.app.constants.BoundKeyConstants;
import com.cmcc.healthcare.android.independence.app.entity.ApkDownloadInfo;
import com.cmcc.healthcare.android.independence.app.service.ApkUpdateService;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CustomDialog;

/** The main screen checks for a new version when it opens; a forced update offers only 更新, which starts ApkUpdateService on the release the server names. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUpdateTest {

    private Me me;

    @After
    public void tearDown() {
        me.server.stop();
    }

    @Test
    public void forcedUpdateAtStartStartsTheDownloadOfTheNamedRelease() throws Exception {
        me = new Me();
        // The release is published before MainActivity is built, so the startup check finds it;
        // the true argument marks it as forced.
        me.server.publish("和健康", "9.0", 900, true, "必须更新");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears after an asynchronous check, so the test polls until a CustomDialog
        // is the latest dialog and is showing.
        Me.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A forced update offers no skip button, so the search must return null.
        assertTrue(button(dialog.getWindow().getDecorView(), "跳过") == null);
        button(dialog.getWindow().getDecorView(), "更新").performClick();

        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(ApkUpdateService.class.getName(), start.getComponent().getClassName());
        ApkDownloadInfo info = (ApkDownloadInfo) start.getSerializableExtra(BoundKeyConstants.APK_AUTO_UPLOAD_PARAM_OBJ);
        // The remote file is the server base + "/portal/pub/download_apk/" + the softwareFile of
        // the first published release.
        assertEquals(me.server.base() + "/portal/pub/download_apk/" + me.server.releases.get(0).getString("softwareFile"), info.getRemoteFile());
        // The local file name ends with the published version, here "_9.0.apk".
        assertTrue(info.getLocalFile().endsWith("_9.0.apk"));
    }

    private static Button button(View view, String text) {
        // Depth-first search: a view counts only if it is a Button whose text equals the wanted
        // text exactly.
        if (view instanceof Button && text.equals(((Button) view).getText().toString()))
            return (Button) view;
        // Views that are not ViewGroups end the loop at once. The first match in a child's subtree
        // is returned, and null means no Button in the tree has that text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button b = button(((ViewGroup) view).getChildAt(i), text);
            if (b != null)
                return b;
        }
        return null;
    }
}
