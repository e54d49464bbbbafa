/*
 * Test screen that registers a push-message receiver when it is created. On a button press it
 * opens the ECG view for the entered phone number with a fixed session string and fixed numeric
 * arguments, then logs a Base64 and MD5 check of a fixed string.
 */
package com.chinamobile.cmecg;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.chinamobile.cmecg.controller.EcgCtronller;
import com.chinamobile.cmecg.mod.MD5keyBean;
import com.chinamobile.cmecg.receiver.PushMessageReceiver;
import com.cmcc.healthcare.android.independences.R;

import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class LoginTestActivity extends Activity {

	private static final String LOGTAG = "LoginTestActivity";
	private PushMessageReceiver pushMessageReceiver = new PushMessageReceiver();
	/*
	 * 登录测试接口
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_decor_overlay);
		IntentFilter tempFilter = new IntentFilter();
		// The receiver gets only broadcasts carrying this custom action string.
		tempFilter.addAction("cmcc.health.intent.action.push.message");
		registerReceiver(pushMessageReceiver, tempFilter);
	}

	public void Controller(View v) throws NoSuchAlgorithmException {

		EditText phoneEditText = (EditText) findViewById(R.id.hwyl_phone);
		// The input is trimmed before it reaches openECGView, so an empty field passes an empty
		// string.
		String phone = phoneEditText.getEditableText().toString().trim();

		EcgCtronller ecgCtroller = EcgCtronller.getEcgCtroller();
		ecgCtroller.openECGView(this, phone, "sessionData_zw_test_001", "175", "65");
		Log.e(LOGTAG, "begin Login Verify..." + phone);
		String s = "123";
		String android_base64 = Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
		Pattern p = Pattern.compile("[\\t\\n\\r]");
		// Base64.DEFAULT output ends with a line break, so tabs, newlines and carriage returns are
		// stripped before hashing.
		android_base64 = p.matcher(android_base64).replaceAll("");
		String base64result = MD5keyBean.MD5(android_base64);
		Log.e(LOGTAG, "123...Android Base64:" + android_base64 + ":");
		Log.e(LOGTAG, "123...Android Base64 MD5keyBean MTIz:" + base64result);
		// Hashes the literal directly so this line can be compared with the hash of the encoded
		// value, and the next line logs whether the two inputs are equal.
		Log.e(LOGTAG, "123...Android Base64 MD5keyBean:" + MD5keyBean.MD5("MTIz"));
		Log.e(LOGTAG, "123...base64Res.equals(MTIz):" + android_base64.equals("MTIz"));

	}

	public void toDetails(View v) {

		EcgCtronller.getEcgCtroller();
	}

}
