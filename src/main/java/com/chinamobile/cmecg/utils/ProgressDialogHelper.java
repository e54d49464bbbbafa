/*
 * Builds and manages the app's dialogs: static factories return date-picker dialogs that read a
 * starting date from an EditText and write the picked date back into it, while an instance keeps
 * one non-cancelable loading dialog at a time. The three show methods inflate a layout through
 * getDialogView, dismiss any dialog still showing and replace mProgressDialog, and dismissDialog
 * closes it. showLoadingTicker also runs a MyCountTimer that writes the remaining seconds into
 * txtView and, if it runs out, sends a Bluetooth end message, so callers stop it through
 * dismissDialog or the close button.
 */
package com.chinamobile.cmecg.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chinamobile.cmecg.HeartElecActivity;
import com.solmeza.bluetooh.core.HEBluetoothManager;

import java.util.Calendar;

/**
 * 对话框公共方法 
 */
public final class ProgressDialogHelper {
	
	private LayoutInflater  inflater;
	
	/**
	 * The one dialog this helper shows; every show method replaces it, and dismissDialog sets it
	 * to null once it has closed a showing dialog.
	 */
	private AlertDialog mProgressDialog;
	private Context mContext;
	/**
	 * Countdown label of the ticker layout; assigned in showLoadingTicker before the timer is
	 * built, read by MyCountTimer, and cleared when the countdown finishes.
	 */
	private TextView txtView;
	/**
	 * Timer of the latest showLoadingTicker call; a new call cancels the old one before replacing
	 * it.
	 */
	private MyCountTimer myCountTimer;
	
	
	 /**
	 * <p>
	 * 创建日期选择
	 * </p>
	 * <br/>
	 * @method
	 * @param context
	 * @return
	 */
	public static Dialog onCreateDateSelectorDialog(final Context context,
			final EditText et) {
		
		// Starts from today and is replaced below only when the field holds exactly three
		// dash-separated parts.
		Calendar mCm = Calendar.getInstance();
		
		String[] dates = et.getText().toString().split("-");
		// Parts Y, 03 and 07 set year Y, month index 2 (Calendar months start at 0) and day 7; any
		// other number of parts keeps today, and a non-numeric part makes parseInt throw
		// NumberFormatException.
		if(dates != null && dates.length == 3){
			mCm.set(Calendar.YEAR, Integer.parseInt(dates[0]));
			mCm.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
			mCm.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
		}
		
		// 初始化时间选择器
		Dialog dialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				// Keeps the current time of day and changes only the three picked fields;
				// DatePicker months are 0-based like Calendar.MONTH, so no offset is needed here.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				String time = DateTimeFormatter.formatAsSqlTime(calendar
						.getTimeInMillis());
				et.setText(time);
			}

		}, mCm.get(Calendar.YEAR), mCm.get(Calendar.MONTH), mCm
				.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}
	
	 /**
	 * <p>
	 * 创建日期选择
	 * </p>
	 * <br/>
	 * @method
	 * @param context
	 * @return
	 */
	public static Dialog onCreateDateSelectorDialogAsHour(final Context context,
			final EditText et) {
		
		Calendar mCm = Calendar.getInstance();
		String[] dates = et.getText().toString().split("-");
		if(dates != null && dates.length == 3){
			mCm.set(Calendar.YEAR, Integer.parseInt(dates[0]));
			mCm.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
			// Only the first two characters of the third part are read as the day, so text like
			// Y-03-07 10:20 still yields day 7; a third part shorter than two characters throws
			// StringIndexOutOfBoundsException.
			String as = dates[2].substring(0, 2);
			mCm.set(Calendar.DAY_OF_MONTH, Integer.parseInt(as));
		}
		// 初始化时间选择器
		Dialog dialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				String time = DateTimeFormatter.formatAsSqlTime(calendar
						.getTimeInMillis());
				et.setText(time);
			}

		}, mCm.get(Calendar.YEAR), mCm.get(Calendar.MONTH), mCm
				.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}
	
	/**
	 * Opens on today and leaves handling of the chosen date entirely to the caller's listener.
	 */
	public static Dialog onCreateDateSelectorDialog(final Context context,
			DatePickerDialog.OnDateSetListener listener) {
		Calendar mCm = Calendar.getInstance();
		// 初始化时间选择器
		Dialog dialog = new DatePickerDialog(context, listener, mCm
				.get(Calendar.YEAR), mCm.get(Calendar.MONTH), mCm
				.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}
	
	
	
	
	/**
	 * Keeps the context for building dialogs and resolving resources by name, and an inflater for
	 * the dialog layouts.
	 */
	public ProgressDialogHelper(Context ctx) {
		this.mContext = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * 显示loading对话框
	 * 
	 * @param messageBody
	 */
	public final void showLoading(String messageBody) {
		int resId = Utils.getIdByName(mContext, "hwyl_progress_dialog_view", "layout");
		View view = getDialogView(resId, messageBody);
		// Either way a new dialog is built; an old one still showing is dismissed first, so only
		// one loading dialog is on screen, and neither Back nor an outside touch can close it.
		if (mProgressDialog == null) {
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		} else {
			if(mProgressDialog!=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}

	/**
	 * 显示loading和倒计时对话框
	 * 
	 * @param messageBody
	 * @param millisInFuture
	 *            表示以现在为开始时间，总的倒计时时长
	 * @param countDownInterval
	 *            每隔多长时间为一个单位
	 */
	public final void showLoadingTicker(String messageBody, int millisInFuture,int countDownInterval) {
		int resId = Utils.getIdByName(mContext, "hwyl_progress_dialog_button_ticker_view", "layout");
		View view = getDialogView(resId, messageBody);
		
		ImageButton ib_close = (ImageButton) view.findViewById(Utils
				.getIdByName(mContext, "ib_close", "id"));
		
		// The close button undoes what the ticker started: it dismisses the dialog, cancels the
		// timer, closes the Bluetooth server and then calls settingWifi(true) on the activity
		// instance.
		ib_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					cancelCountTimer();
					HEBluetoothManager.Close_Bluetooth_Server();
					HeartElecActivity.getEcgInstance().settingWifi(true);
				}
			}
		});
		
		
		if (mProgressDialog == null) {
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}else{
			if(mProgressDialog!=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	
		//读秒
		txtView = (TextView) view.findViewById(Utils.getIdByName(mContext, "txt_ticker", "id"));
		
		// txtView is assigned just above so that the new timer's constructor can write the
		// starting seconds into it; an earlier timer is cancelled so it stops writing to the label
		// and cannot send its end message.
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
		
		myCountTimer = new MyCountTimer(millisInFuture, countDownInterval);
		myCountTimer.start();
	}

	/**
	 * 显示loading对话框，提供button
	 * 
	 * @param messageBody
	 */
	public final void showLoadingButton(String messageBody) {
		
		int resId = Utils.getIdByName(mContext, "hwyl_progress_dialog_button_view", "layout");
		View view = getDialogView(resId, messageBody);

		Button btn = (Button) view.findViewById(Utils.getIdByName(mContext,"dialog_Button", "id"));

		if (mProgressDialog == null) {
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		} else {
			if(mProgressDialog!=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			mProgressDialog = new AlertDialog.Builder(mContext).create();
			mProgressDialog.setView(view, 0, 0, 0, 0);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		// The button closes the dialog through dismissDialog, which also cancels any countdown.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});

	}

	/**
	 * Every layout passed in is expected to contain a TextView found by the name hwyl_message,
	 * which receives the message.
	 */
	private View getDialogView(int layoutId, String message) {
		
		View view = inflater.inflate(layoutId, null);
		TextView messageView = (TextView) view.findViewById(Utils.getIdByName(mContext,"hwyl_message", "id"));
		
		messageView.setText(message);
		
		return view;
	}

	/**
	 * Clears the reference only when it closed a showing dialog, and cancels the countdown in
	 * every case, so with nothing shown it only stops the timer.
	 */
	public final void dismissDialog() {
		if (mProgressDialog != null) {
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
		
		cancelCountTimer();
	}

	public final void cancelCountTimer() {
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
	}

	/**
	 * CountDownTimer calls onTick once per interval and onFinish once unless cancel was called
	 * first, so the end message goes out only when a countdown runs to zero.
	 */
	class MyCountTimer extends CountDownTimer {

		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			if (txtView != null) {
				// The starting whole seconds are shown at once: millisInFuture 30000 shows 30.
				txtView.setText(String.valueOf((int) (millisInFuture / 1000)));
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (txtView != null) {

				// In the last two seconds the timeout text replaces the number: 29500 ms left
				// shows 29, 1500 ms left shows the timeout text.
				if (millisUntilFinished < 2000) {
					txtView.setText("请求超时");
				} else {
					txtView.setText(String.valueOf((int) (millisUntilFinished / 1000)));
				}
			}
		}

		@Override
		public void onFinish() {
			// The label is released once the countdown ends, and the next showLoadingTicker
			// assigns it again.
			txtView = null;
			//取消设备连接
			HEBluetoothManager.SendMessage("AT_end");
		}
	}
}
