/*
 * Sets up a sports-exercise screen whose title-bar left button schedules a sample alert built from
 * a fixed JSON string. addAlert parses the JSON into an AlertClock and saves the raw JSON in
 * preferences under the alert's ID. It then sets one RTC_WAKEUP alarm for each time entry, each
 * delivering the alert message to AlarmReceiver.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.entity.AlertClock;
import com.cmcc.healthcare.android.independence.app.receiver.AlarmReceiver;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independences.R;

import java.util.Calendar;
import java.util.List;

public class SportsHealthLisActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * A single Calendar is reused, and each loop iteration resets it to the current time before
	 * setting the hour and minute.
	 */
	Calendar calendar = Calendar.getInstance();
	private Button mBtnBack;
	private TextView title;
	private AppContext appContext;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sports_health_list);
		title=(TextView) findViewById(R.id.title_middle_tv);
		title.setText(getString(R.string.common_sport_exercise));
		mBtnBack=(Button) findViewById(R.id.title_left_button);
		mBtnBack.setOnClickListener(SportsHealthLisActivity.this);
		appContext = (AppContext) getApplication();
		sp = appContext.preferences;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			// 添加示例闹钟
			addAlert("{\"alertID\":\"1\",\"alertType\":\"1\",\"alertTime\":[{\"alertTimeID\":\"1\",\"alertHour\":\"17\",\"alertMinute\":\"17\"}],\"alertDays\":{\"SUN\":\"false\",\"MON\":\"true\",\"TUE\":\"true\",\"WED\":\"true\",\"THU\":\"true\",\"FRI\":\"true\",\"SAT\":\"true\"},\"alertMessage\":\"该吃药了\"}");
			break;
		default:
			break;
		}
	}


	private void addAlert(String alert) {
		AlertClock alertClock= new AlertClock();
		alertClock=JsonUtil.parseObject(alert, AlertClock.class);
		if (alertClock!=null) {
			// Keyed by alertID, so saving another alert with the same ID overwrites the stored
			// JSON.
			sp.edit().putString(alertClock.getAlertID(), alert).commit();
		}
		List<AlertClock.AlertTime> listTime=alertClock.getAlertTime();
		for (int i = 0; i < listTime.size(); i++) {
			// Each alarm is set for today at the given hour and minute with seconds and
			// milliseconds zeroed; for example "17"/"17" becomes today 17:17:00.000. A time
			// already past fires immediately.
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(listTime.get(i).getAlertHour()));
			calendar.set(Calendar.MINUTE, Integer.parseInt(listTime.get(i).getAlertMinute()));
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);// 选择的定时时间
			Intent intent = new Intent(this, AlarmReceiver.class);
			intent.putExtra("alertMessage", alertClock.getAlertMessage());
			// The request code i keeps the entries of one call distinct. With flags 0, the same
			// index used in a later call matches the existing PendingIntent.
			PendingIntent pi = PendingIntent.getBroadcast(this, i, intent, 0);
			AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
			Toast.makeText(this, "闹钟设置成功"+Integer.parseInt(listTime.get(i).getAlertHour())+":"+Integer.parseInt(listTime.get(i).getAlertMinute()),
					Toast.LENGTH_LONG).show();
		}
		
	}

}
