/*
 * Drives H5Activity's page bridge the way a page's script does, one action at a time. exec calls
 * the bridge object's exec method by reflection with a fresh callback id. answer reads the script
 * the plugin evaluates back on the WebView to get that call's outcome. setUp takes a uid from
 * signUpAndIn and opens the page, and each test covers one group of actions: session and user
 * data, ticket renewal, blood pressure lookup, toasts and dialogs, file picking, sharing and
 * scanning. Screens the plugin starts are answered by handing their results back to the page
 * activity, and the server is stopped after every test.
 */
package com.cmcc.healthcare.android.independence.app.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.ui.activity.CaptureActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.CaptureTest;
import com.cmcc.healthcare.android.independence.app.ui.activity.H5Activity;
import com.cmcc.healthcare.android.independence.app.ui.activity.ShareWindowActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;

import portal.PortalServer;
import portal.Services;

/** A service page's calls to the app (cordova.exec → JSAPIPlugin), made as the page makes them. */
@RunWith(RobolectricTestRunner.class)
public class JSAPIPluginTest {

    /**
     * Matches the whole callback script: group 1 is the call id, group 2 the success flag and
     * group 3 the message as a quoted JSON string. For example
     * cordova.callbackFromNative("JSAPIPlugin4",true,"\"u1\"") gives JSAPIPlugin4, true and
     * "\"u1\"". The greedy .* in group 3 runs to the last quote before the closing parenthesis, so
     * quotes inside the message do not cut it short.
     */
    private static final Pattern ANSWER = Pattern.compile("cordova\\.callbackFromNative\\(\"([^\"]*)\",(true|false),(\".*\")\\)");

    private Me me;
    private PortalServer server;
    private String uid;
    private H5Activity page;
    private WebView web;
    /**
     * Static, so call ids stay distinct across every test in the run; answer matches on the id, so
     * a reused id could pick up an earlier call's result.
     */
    private static int ids;

    @Before
    public void setUp() throws Exception {
        me = new Me("/static");
        server = me.server;
        uid = me.signUpAndIn(Me.MOBILE, Me.PASSWORD);
        // The h5_url host differs from the test server's; the first test checks that the page is
        // still loaded from server.base() with the same path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
                .putExtra("h5_url", "http://portal.example/h5/partner/page.html").putExtra("h5_title", "服务");
        page = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        // Runs what the activity posted to the main looper during setup, so the WebView state is
        // settled before a test reads it.
        ShadowLooper.idleMainLooper();
        web = (WebView) page.findViewById(100);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** cordova.exec(success, error, "JSAPIPlugin", action, args) from the page */
    static String exec(WebView web, String action, Object... args) throws Exception {
        // Fetched from the shadow WebView and invoked reflectively, so the test reaches exactly
        // the method the page's script calls.
        Object bridge = shadowOf(web).getJavascriptInterface("_cordovaNative");
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        // Needed when the bridge's class is not public; without it invoke throws
        // IllegalAccessException.
        exec.setAccessible(true);
        String id = "JSAPIPlugin" + ids++;
        // Arguments travel as one JSON array string, as cordova.exec sends them; new
        // JSONArray(args) turns the varargs ("MBGL") into ["MBGL"].
        exec.invoke(bridge, "JSAPIPlugin", action, id, new JSONArray(args).toString());
        // Drains the main looper so dialogs, toasts and started activities are already in place
        // when exec returns.
        ShadowLooper.idleMainLooper();
        return id;
    }

    /** the page's callback for the call id: "ok:" or "error:" and the message */
    static String answer(WebView web, final String id) throws Exception {
        final String[] got = new String[1];
        Me.await(() -> {
            // Only the most recent evaluated script is examined, so a call's result is found only
            // while it is still the last thing the plugin sent to the page.
            String js = shadowOf(web).getLastEvaluatedJavascript();
            Matcher m = js == null ? null : ANSWER.matcher(js);
            if (m != null && m.matches() && m.group(1).equals(id)) {
                try {
                    // Wrapping group 3 in brackets makes a one-element JSON array, so getString
                    // undoes the escaping: a group 3 of "\"u1\"" yields "u1" with its quotes,
                    // giving ok:"u1".
                    got[0] = (m.group(2).equals("true") ? "ok:" : "error:") + new JSONArray("[" + m.group(3) + "]").getString(0);
                } catch (Exception e) {
                    // A matched script whose message is not valid JSON fails the test instead of
                    // counting as no answer yet.
                    throw new RuntimeException(e);
                }
            }
            // Stays false until this call's own callback is seen, so callbacks for other ids are
            // passed over.
            return got[0] != null;
        });
        return got[0];
    }

    @Test
    public void pageLoadsThroughTheSettingAndGetsSessionUidAndArchive() throws Exception {
        // The page URL was given with another host; the loaded URL must carry the test server's
        // base with the same path.
        assertEquals(server.base() + "/h5/partner/page.html", shadowOf(web).getLastLoadedUrl());
        // Set from the result callback and read by the condition below; a one-element array is
        // used because the anonymous class can capture only effectively final locals.
        final boolean[] saved = new boolean[1];
        ((AppContext) RuntimeEnvironment.getApplication()).archiveUserInfoUpdateNew(uid, "1980", "A", "+", "172", "65",
                "0", "0", new com.cmcc.healthcare.android.independence.app.IResult() {
                    public void onSuccessJSONObject(int c, org.apache.http.Header[] h, org.json.JSONObject r) {
                        saved[0] = true;
                    }

                    public void onErrorJSONObject(int c, org.apache.http.Header[] h, org.json.JSONObject r) {
                    }

                    public void onErrorSkipJSONObject(org.json.JSONObject r) {
                    }
                }, true);
        Me.await(() -> saved[0]); // the archive as the personal info screen saves it

        // The session data for a service code comes back as exactly 32 lowercase hex characters.
        assertTrue(answer(web, exec(web, "getSessionData", "MBGL")).matches("ok:[0-9a-f]{32}"));
        // The uid arrives JSON-quoted, so the expected text wraps it in quotes.
        assertEquals("ok:\"" + uid + "\"", answer(web, exec(web, "getUserUid")));
        // substring(3) drops the ok: prefix; the fields checked are those saved by
        // archiveUserInfoUpdateNew above.
        JSONObject info = new JSONObject(answer(web, exec(web, "getUserInfo")).substring(3));
        assertEquals(uid, info.getString("useruid"));
        assertEquals("A", info.getString("bloodtype"));
        assertEquals("172", info.getString("stature"));
        assertEquals("65", info.getString("weight"));
    }

    @Test
    public void anExpiredTicketIsRenewedAndTheNewOneServesTheNextCall() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // A ticket time in the past makes the stored ticket count as expired on the next call.
        app.preferences.edit().putString("TICKET_DATA_TIME", "2020-01-01 00:00:00").commit();
        String old = app.preferences.getString("TICKET_DATA", "");
        assertTrue(answer(web, exec(web, "getSessionData", "XTGG")).matches("ok:[0-9a-f]{32}"));
        // The call must have replaced the stored ticket, not merely answered with the old one.
        assertTrue(!old.equals(app.preferences.getString("TICKET_DATA", "")));
        // A second call right after the renewal must still succeed on the new ticket.
        assertTrue(answer(web, exec(web, "getSessionData", "XTGG")).matches("ok:[0-9a-f]{32}"));
    }

    @Test
    public void pageGetsTheBloodPressureOfADayAndIsRefusedForADayWithout() throws Exception {
        // Filled under the list's own lock, so the three additions are seen as a whole by code
        // that synchronizes on it.
        synchronized (Services.pressures) {
            Services.pressures.add(new com.alibaba.fastjson.JSONObject().fluentPut("userUid", uid)
                    .fluentPut("checkTime", "2026-05-01 08:00:00").fluentPut("sistolicPressure", "120").fluentPut("diastolicPressure", "80"));
            Services.pressures.add(new com.alibaba.fastjson.JSONObject().fluentPut("userUid", uid)
                    .fluentPut("checkTime", "2026-05-03 08:00:00").fluentPut("sistolicPressure", "131").fluentPut("diastolicPressure", "86"));
            Services.pressures.add(new com.alibaba.fastjson.JSONObject().fluentPut("userUid", uid)
                    .fluentPut("checkTime", "2026-05-07 09:30:00").fluentPut("sistolicPressure", "118").fluentPut("diastolicPressure", "79"));
        }
        // Asking for the middle reading's day returns that reading plus prvdate and nextdate, the
        // days of the readings on either side of it.
        JSONObject bp = new JSONObject(answer(web, exec(web, "getBloodPressure", "XYGL", "2026-05-03")).substring(3));
        assertEquals("131", bp.getString("sistolicPressure"));
        assertEquals("86", bp.getString("diastolicPressure"));
        assertEquals("2026-05-01", bp.getString("prvdate"));
        assertEquals("2026-05-07", bp.getString("nextdate"));
        // A day with no reading of its own is answered with an error, not with a neighbouring
        // reading.
        assertTrue(answer(web, exec(web, "getBloodPressure", "XYGL", "2026-05-04")).startsWith("error:"));
    }

    @Test
    public void pageShowsToastAndDialogsAndIsToldTheButtonThenCloses() throws Exception {
        exec(web, "showToast", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // The dialog is taken as the latest one shown, and the clicked button's text is what the
        // page gets back.
        String id = exec(web, "showDialog", "提示", "确定提交吗？");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("ok:取消", answer(web, id));
        // Here the negative button answers with 申请, the apply label, rather than a cancel.
        id = exec(web, "showApplyDialog", "申请", "需要先申请服务");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("ok:申请", answer(web, id));
        // showAlert is confirmed with the positive button and answers with its text.
        id = exec(web, "showAlert", "警告", "血压偏高");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("ok:确定", answer(web, id));
        // Finishes the page activity; no callback from it is read.
        exec(web, "closeWebview");
        assertTrue(page.isFinishing());
    }

    /**
     * Depth-first search of a view tree for the first TextView whose text equals the given string
     * exactly; it returns null when none matches, so a caller's performClick then throws
     * NullPointerException.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void pageUploadsAPickedPhotoAndAPdfFile() throws Exception {
        String id = exec(web, "uploadPhoto");
        // The uploadPhoto dialog offers a choice; clicking the entry with that text starts the
        // picker.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地上传").performClick();
        // The started intent wraps the real request in EXTRA_INTENT, and that inner intent must be
        // GET_CONTENT.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        Intent inner = pick.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        // A real 8 by 8 PNG is written so the plugin has decodable image data to read.
        File photo = new File(page.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Handing the result to the page activity lets the plugin read the file URI and answer the
        // pending call.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The answer is base64, and only a non-empty decode is required, not the PNG's exact
        // bytes.
        byte[] jpeg = Base64.decode(answer(web, id).substring(3), Base64.DEFAULT);
        assertTrue(jpeg.length > 0);

        id = exec(web, "uploadPdfFile");
        // uploadPdfFile starts its picker directly, without the choice dialog.
        pick = shadowOf(page).getNextStartedActivityForResult().intent;
        File pdf = new File(page.getCacheDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4 体检报告".getBytes("UTF-8"));
        }
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // The PDF must come back byte for byte, its UTF-8 text included, after the base64 round
        // trip.
        assertEquals("%PDF-1.4 体检报告", new String(Base64.decode(answer(web, id).substring(3), Base64.DEFAULT), "UTF-8"));
    }

    @Test
    public void pageSharesAndScansACode() throws Exception {
        // Of the four arguments, title and content must reach ShareWindowActivity as extras of the
        // same names.
        exec(web, "shareDialog", "0", "今日血压", "http://portal.example/h5/bp.html", "血压正常");
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareWindowActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("今日血压", share.getStringExtra("title"));
        assertEquals("血压正常", share.getStringExtra("content"));

        String id = exec(web, "scanBarCode");
        // scanBarCode starts CaptureActivity for a result, so the call stays pending until that
        // result is handed back.
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity capture = scanWith(scan, "DEVICE-SN-0042");
        // The capture screen's own result code and intent are passed to the page activity,
        // completing the pending scan call.
        shadowOf(page).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("ok:DEVICE-SN-0042", answer(web, id));
    }

    /**
     * Runs the capture screen on the scan intent, feeds it one preview frame built for the given
     * text, and requires the screen to finish after reading it.
     */
    private static CaptureActivity scanWith(Intent scan, String text) throws Exception {
        org.robolectric.android.controller.ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, scan);
        // The calling activity is set before setup, so it is in place from the screen's creation
        // on.
        shadowOf(c.get()).setCallingActivity(new ComponentName("com.cmcc.healthcare.android.independences", H5Activity.class.getName()));
        CaptureActivity capture = c.setup().get();
        // The camera the screen opened is read from its private field so the test can drive its
        // preview callback.
        android.hardware.Camera camera = (android.hardware.Camera) field(capture, "camera");
        shadowOf(camera).invokePreviewCallback(CaptureTest.frame(camera, text));
        assertTrue(capture.isFinishing());
        return capture;
    }

    /**
     * Reads a field declared on the object's own class, private or not; a field declared only in a
     * superclass is not found and throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
