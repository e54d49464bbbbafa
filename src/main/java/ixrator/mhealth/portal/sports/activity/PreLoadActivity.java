package ixrator.mhealth.portal.sports.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 爱动力(运动健身)的入口，extra "com.cmcc.jky.android.ACCOUNT"为当前用户的uid
 */
public class PreLoadActivity extends FragmentActivity {

	public static final String EXTRA_ACCOUNT = "com.cmcc.jky.android.ACCOUNT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		TextView title = new TextView(this);
		title.setText("爱动力");
		title.setTextSize(20);
		layout.addView(title);
		TextView account = new TextView(this);
		account.setText("账号：" + getIntent().getStringExtra(EXTRA_ACCOUNT));
		layout.addView(account);
		setContentView(layout);
	}
}
