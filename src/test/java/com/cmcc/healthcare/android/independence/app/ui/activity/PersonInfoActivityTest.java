/*
 * Drives PersonInfoActivity under Robolectric after a sign-up for one fixed mobile, then checks
 * each profile edit both on screen and in the server's stored user record. Text fields follow one
 * path: input taps a panel and catches the InputContentActivity it starts, the test types into
 * that screen and confirms, and back hands that screen's result code and intent to the profile
 * activity. Sex, birthday, blood type, height and weight are driven through the latest shown
 * dialog instead. Every test shares the setUp sign-in and the tearDown stop, and the health fields
 * live in a nested object that only exists after the first health save.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.constants.SharedPreferencesKeys;
import com.cmcc.healthcare.android.independence.app.ui.wiget.TitleBar;
import com.cmcc.healthcare.android.independence.app.ui.wiget.WheelView;
import com.cmcc.healthcare.android.independences.R;

import portal.PersonalCenter;

/** Me tab → 个人信息: the profile from the server, each field changed and stored there. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {

    /**
     * Fixed sign-up mobile, which the mobile row is expected to mask as 139****0003: the first
     * three and last four digits are kept, with four asterisks between.
     */
    private static final String MOBILE = "13900000003";
    private Me me;
    private PersonInfoActivity info;

    @Before
    public void setUp() throws Exception {
        me = new Me();
        me.signUpAndIn(MOBILE, "abc123");
        info = me.open(R.id.me_person_info, PersonInfoActivity.class);
        // The profile loads from the server after the screen opens, and the name row is expected
        // to show the mobile before any nickname is saved; reading rows before this point would
        // race that load.
        Me.await(() -> MOBILE.equals(text(R.id.person_name)));
    }

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        me.server.stop();
    }

    private String text(int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /**
     * Copies the signed-in user's stored record, which is a Map, into an org.json object;
     * optString returns an empty string instead of throwing when the key is absent.
     */
    private String stored(String key) throws Exception {
        return new JSONObject(me.server.users.get(me.app.getUserUid())).optString(key);
    }

    /**
     * Health values sit in a nested health object, so callers must first make sure it exists, as
     * the blood-type wait does, or this lookup fails.
     */
    private String health(String key) {
        return me.server.users.get(me.app.getUserUid()).getJSONObject("health").getString(key);
    }

    /** taps the panel and returns the InputContentActivity it opened for a result */
    private InputContentActivity input(int panel) {
        info.findViewById(panel).performClick();
        return Me.next(info, InputContentActivity.class);
    }

    /** hands the input screen's result back, as the system does when it finishes */
    private void back(Activity screen) {
        // The screen sets its result when it confirms, and for email that is after a server round
        // trip; reading the result before it is finishing would pick up an unset result code.
        Me.await(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        // receiveResult matches the intent against the request that info recorded when it started
        // the screen, then delivers onActivityResult, so the screen's own start intent must be
        // passed, not a new one.
        shadowOf(info).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private static void type(Activity screen, int id, String s) {
        ((EditText) screen.findViewById(id)).setText(s);
    }

    @Test
    public void nicknameAndRegionAreStored() throws Exception {
        assertEquals("139****0003", text(R.id.person_mobile));
        // Unlike the rows checked later, this row keeps the masked form.
        InputContentActivity screen = input(R.id.person_name_panel);
        type(screen, R.id.input_content, "小明");
        ((TitleBar) screen.findViewById(R.id.title_bar)).getBtnRight().performClick();
        back(screen);
        assertEquals("小明", text(R.id.person_name));
        // The nickname must reach the server record as userNickName, not only the row.
        assertEquals("小明", stored("userNickName"));

        screen = input(R.id.person_region_panel);
        type(screen, R.id.input_content, "北京市海淀区");
        ((TitleBar) screen.findViewById(R.id.title_bar)).getBtnRight().performClick();
        back(screen);
        // The address is checked only on the server, since the save may land after the screen
        // updates; the nickname check after it shows that the second save did not overwrite the
        // first field.
        Me.await(() -> "北京市海淀区".equals(me.server.users.get(me.app.getUserUid()).getString("userPostalAddress")));
        assertEquals("小明", stored("userNickName"));
    }

    @Test
    public void emailAndPhoneChangeWithTheCodesSentThere() throws Exception {
        // The email screen uses other ids: an address field and a send-code button, and the same
        // edit field is then reused for the code.
        InputContentActivity screen = input(R.id.person_email_panel);
        type(screen, R.id.edtext_update_inpute, "xiaoming@example.com");
        screen.findViewById(R.id.btn_update_get_verify_code).performClick();
        Me.await(() -> me.server.outbox.containsKey("xiaoming@example.com"));
        // The submit button is expected to become visible only after the code request completes,
        // so the code is typed after that.
        Me.await(() -> screen.findViewById(R.id.btn_update_submit).getVisibility() == View.VISIBLE);
        type(screen, R.id.edtext_update_inpute, me.server.outbox.get("xiaoming@example.com"));
        screen.findViewById(R.id.btn_update_submit).performClick();
        back(screen);
        assertEquals("xiaoming@example.com", stored("userEmail"));
        assertEquals("xia***@example.com", text(R.id.person_email));

        InputContentActivity phone = input(R.id.person_mobile_panel);
        type(phone, R.id.et_update_phone, "13700000009");
        phone.findViewById(R.id.btn_get_sms_code).performClick();
        Me.await(() -> me.server.outbox.containsKey("13700000009"));
        String code = me.server.outbox.get("13700000009");
        // Picks a code that surely differs from the one sent: 000000, or 111111 when 000000 was
        // sent.
        type(phone, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
        phone.findViewById(R.id.btn_update_phone_submit).performClick();
        TextView warn = (TextView) phone.findViewById(R.id.text_update_phnoe_warn_msg);
        // The refusal appears in the screen's warning line, and the stored mobile must stay the
        // signed-up one.
        Me.await(() -> "验证码错误".equals(warn.getText().toString()));
        assertEquals(MOBILE, stored("userPreferredMobile"));

        type(phone, R.id.et_sms_code, code);
        phone.findViewById(R.id.btn_update_phone_submit).performClick();
        back(phone);
        assertEquals("13700000009", stored("userPreferredMobile"));
        // After a phone change the row shows the new number in full, not masked as at sign-in.
        assertEquals("13700000009", text(R.id.person_mobile));
    }

    /** the value the open wheel dialog shows as its current entry */
    private static String wheelShows() {
        // The wheel is found by the id country inside the dialog, for height and weight alike.
        WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.country);
        // The child at the midpoint of the laid-out items is read as the current entry; with 5
        // children that is index 2.
        View current = wheel.getChildAt(wheel.getChildCount() / 2);
        return ((TextView) current.findViewById(R.id.tempValue)).getText().toString();
    }

    private static void confirmWheel() {
        // text_achieve is the wheel dialog's confirm control.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_achieve).performClick();
    }

    @Test
    public void sexBirthdayBloodTypeHeightAndWeightAreStored() throws Exception {
        info.findViewById(R.id.person_sex_panel).performClick();
        // Item 1 of the sex list is expected to store userGenderDict 2 and to show 女 on the row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Me.await(() -> "2".equals(me.server.users.get(me.app.getUserUid()).getString("userGenderDict")));
        assertEquals("女", text(R.id.person_sex));

        info.findViewById(R.id.person_birthday_panel).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March, and the record keeps 1990-3-5
        // with no zero padding.
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Me.await(() -> "1990-3-5".equals(me.server.users.get(me.app.getUserUid()).getString("userBirthday")));

        info.findViewById(R.id.person_blood_type_panel).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The health object is absent until the first health field is saved, so its presence is
        // tested before health() reads it; item 2 of the blood-type list maps to AB.
        Me.await(() -> me.server.users.get(me.app.getUserUid()).containsKey("health") && "AB".equals(health("abo")));

        info.findViewById(R.id.person_stature_panel).performClick();
        // With no stored height the wheel opens at 180, and confirming it unchanged stores that
        // value; reopening must show the saved 180.
        assertEquals("180", wheelShows());
        confirmWheel();
        Me.await(() -> "180".equals(health("height")));
        info.findViewById(R.id.person_stature_panel).performClick();
        assertEquals("180", wheelShows());

        info.findViewById(R.id.person_weight_panel).performClick();
        // Weight opens at 48 the same way.
        assertEquals("48", wheelShows());
        confirmWheel();
        Me.await(() -> "48".equals(health("weight")));
        info.findViewById(R.id.person_weight_panel).performClick();
        assertEquals("48", wheelShows());
        // Saving height and weight must leave the earlier blood type in the same health object.
        assertEquals("AB", health("abo"));
        assertEquals("180", health("height"));
    }

    @Test
    public void savingTheWeightKeepsTheStoredHeightAndBloodType() throws Exception {
        // Seeds a full health object straight into the server record, then reopens the screen so
        // its rows load these values.
        me.server.users.get(me.app.getUserUid()).put("health",
                new com.alibaba.fastjson.JSONObject().fluentPut("abo", "A").fluentPut("height", "180").fluentPut("weight", "70"));
        info = me.open(R.id.me_person_info, PersonInfoActivity.class);
        Me.await(() -> "180".equals(text(R.id.person_stature)));

        info.findViewById(R.id.person_weight_panel).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.country)).setCurrentItem(71);
        confirmWheel();
        Me.await(() -> "72".equals(health("weight")));
        assertEquals("A", health("abo"));
        assertEquals("180", health("height"));
    }

    @Test
    public void avatarPickedCroppedAndUploaded() throws Exception {
        info.findViewById(R.id.person_head_panel).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The avatar sheet's option is found by its visible text, by walking the dialog's view
        // tree.
        click(sheet.getWindow().getDecorView(), "本地上传");
        Intent pick = shadowOf(info).getNextStartedActivity();
        // Picking from the gallery is wrapped in a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // the gallery hands back a picture, the crop app writes its square where it was told
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The chooser is answered with a picked content URI, after which the activity is expected
        // to start the crop intent.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent's output extra names the file the activity reads afterwards, so writing
        // bytes there plays the crop app's part.
        File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        byte[] square = "JPEG square".getBytes(StandardCharsets.UTF_8);
        Files.write(out.toPath(), square);
        // The crop result carries no data, so the activity must take the picture from the output
        // file.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

        Me.awaitToast("修改头像成功");
        String pic = me.server.users.get(me.app.getUserUid()).getString("userPic");
        // The bytes are looked up by the userPic value the server stored, which proves the cropped
        // file itself was uploaded.
        assertArrayEquals(square, PersonalCenter.of(me.server).files.get(pic));
    }

    @Test
    public void offlineProfileAnswersOnce() {
        // commit writes at once, so the activity built next sees no HOST_URL in preferences.
        me.app.preferences.edit().remove(SharedPreferencesKeys.HOST_URL).commit();
        // Clears earlier toasts so the assertion reads this activity's toast only.
        ShadowToast.reset();
        Robolectric.buildActivity(PersonInfoActivity.class).setup();
        assertEquals("网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search for a TextView, buttons included, whose text equals the given string; it
     * clicks the first match and returns that click's result, or false when nothing matches.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
