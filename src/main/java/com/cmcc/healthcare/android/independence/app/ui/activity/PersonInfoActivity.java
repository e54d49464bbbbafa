/*
 * Shows and edits the signed-in user's profile and health data. On creation it loads the profile
 * and a separate health record (blood type, height, weight) through AppContext and fills the row
 * views. Tapping a row opens InputContentActivity, a list dialog, a date picker or a number wheel;
 * each result updates both the view and the matching value field. updateProfileInfo sends name,
 * mobile, email, birthday, gender and region together, and saveInfo sends birthday, blood type,
 * height and weight together, so each call carries the current value of every field it covers. A
 * portrait goes through pick or camera, then crop, then upload.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.entity.Profile;
import com.cmcc.healthcare.android.independence.app.ui.adapter.AbstractWheelTextAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.ActionSheetDialog;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.ui.wiget.NewUserDialog;
import com.cmcc.healthcare.android.independence.app.ui.wiget.OnWheelChangedListener;
import com.cmcc.healthcare.android.independence.app.ui.wiget.OnWheelScrollListener;
import com.cmcc.healthcare.android.independence.app.ui.wiget.UploadUserIcon;
import com.cmcc.healthcare.android.independence.app.ui.wiget.WheelView;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own click listener, so the back button and every row panel share one onClick,
 * which tells panels apart by reference and the back button by id.
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private Button mBtnBack;

	private RelativeLayout headPanel;
	private RelativeLayout namePanel;
	private RelativeLayout mobilePanel;
	private RelativeLayout emailPanel;
	private RelativeLayout regionPanel;
	private RelativeLayout sexPanel;
	private RelativeLayout birthdayPanel;
	private RelativeLayout staturePanel;
	private RelativeLayout weightPanel;
	private RelativeLayout bloodTypePanel;

	private TextView name;
	private ImageView head;
	private TextView mobile;
	private TextView email;
	private TextView region;
	private TextView sex;
	private TextView birthday;
	private TextView stature;
	private TextView weight;
	private TextView bloodType;

	/**
	 * Items of the gender dialog; the first entry is sent to the server as "1" and the other as
	 * "2".
	 */
	private String[] genderArray = new String[] { "男", "女" };
	/**
	 * Items of the blood-type dialog; the chosen text itself becomes bloodTypeValue and is sent by
	 * saveInfo.
	 */
	private String[] bloodArray = new String[] { "A", "B", "AB", "O" };

	private AppContext appContext;
	/**
	 * Read once in initWidget and used as the user key for every server call in this class.
	 */
	private String userUid;
	/**
	 * Filled by getUserInfo's success callback; uploadUserIcon reads its user id, so a portrait
	 * upload needs the profile to have loaded first.
	 */
	private Profile mProfile;

	// 用户昵称
	private String nameValue;
	private String sexValue; // 用户性别
	/**
	 * The value fields hold what is sent to the server, which can differ from what the views show:
	 * mobileValue is the full number while the view masks digits, and sexValue holds a code rather
	 * than text.
	 */
	private String mobileValue;
	private String emailValueHanle;
	/**
	 * Full address as loaded or entered; the email view shows a masked form of it.
	 */
	private String emailValue;
	private String regionValue;

	private String statureValue;

	private String weightValue;
	private String bloodTypeValue;
	private String birthdayValue;
	private String oldStatureValue;
	private String oldWeightValue;

	private LoadingDialog loading;

	private DisplayImageOptions options;

	/**
	 * Camera target file, kept as a field because the camera result arrives in a later
	 * onActivityResult call that carries no Uri of its own.
	 */
	private Uri origUri;
	/**
	 * Set when cropping starts and read when the crop result (request code 2) arrives, so it links
	 * those two steps.
	 */
	private String protraitPath;
	/**
	 * Last path segment of protraitPath, passed to the upload as the file name.
	 */
	private String imageName;
	private Dialog dialog;
	private TextView text_achieve;
	private boolean scrolling = false;

	private SharedPreferences sp;
	/**
	 * Set after a name or email result, a profile update answered with status "1", or a successful
	 * portrait upload, and handed to the caller as the iconEditFlag extra when the screen closes.
	 */
	private boolean ICON_EDIT_FLAG = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persion_info);
		initWidget();
		initData();
	}

	/**
	 * Besides looking up views and wiring clicks, this reads AppContext, its preferences and the
	 * user uid, and builds image options that round the portrait corners by 10 and use the default
	 * male icon while loading, for an empty URL and on failure.
	 */
	private void initWidget() {
		title = (TextView) findViewById(R.id.title_middle_tv);
		title.setText("个人信息");
		mBtnBack = (Button) findViewById(R.id.title_left_button);

		headPanel = (RelativeLayout) findViewById(R.id.person_head_panel);
		namePanel = (RelativeLayout) findViewById(R.id.person_name_panel);
		mobilePanel = (RelativeLayout) findViewById(R.id.person_mobile_panel);
		emailPanel = (RelativeLayout) findViewById(R.id.person_email_panel);
		regionPanel = (RelativeLayout) findViewById(R.id.person_region_panel);
		sexPanel = (RelativeLayout) findViewById(R.id.person_sex_panel);
		birthdayPanel = (RelativeLayout) findViewById(R.id.person_birthday_panel);
		staturePanel = (RelativeLayout) findViewById(R.id.person_stature_panel);
		weightPanel = (RelativeLayout) findViewById(R.id.person_weight_panel);
		bloodTypePanel = (RelativeLayout) findViewById(R.id.person_blood_type_panel);

		name = (TextView) findViewById(R.id.person_name);
		head = (ImageView) findViewById(R.id.person_head);
		mobile = (TextView) findViewById(R.id.person_mobile);
		email = (TextView) findViewById(R.id.person_email);
		region = (TextView) findViewById(R.id.person_region);
		sex = (TextView) findViewById(R.id.person_sex);
		birthday = (TextView) findViewById(R.id.person_birthday);
		stature = (TextView) findViewById(R.id.person_stature);
		weight = (TextView) findViewById(R.id.person_weight);
		bloodType = (TextView) findViewById(R.id.person_blood_type);

		mBtnBack.setOnClickListener(this);
		headPanel.setOnClickListener(this);
		namePanel.setOnClickListener(this);
		mobilePanel.setOnClickListener(this);
		emailPanel.setOnClickListener(this);
		regionPanel.setOnClickListener(this);
		sexPanel.setOnClickListener(this);
		birthdayPanel.setOnClickListener(this);
		staturePanel.setOnClickListener(this);
		weightPanel.setOnClickListener(this);
		bloodTypePanel.setOnClickListener(this);

		loading = new LoadingDialog(this);

		appContext = (AppContext) getApplication();
		sp = appContext.preferences;
		userUid = appContext.getUserUid();

		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(10))
				.showImageOnLoading(R.drawable.user_icon_default_male)
				.showImageForEmptyUri(R.drawable.user_icon_default_male)
				.showImageOnFail(R.drawable.user_icon_default_male)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	/**
	 * Also called after a successful portrait upload, so the profile and health data are reloaded.
	 */
	private void initData() {
		getUserInfo(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled (repeat count 0); it returns the same result as the
		// title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 处理返回按钮动作
			Intent intent=new Intent();  
			intent.setClass(PersonInfoActivity.this, MainActivity.class);
			intent.putExtra("iconEditFlag", ICON_EDIT_FLAG);
			// The caller receives result code 1000, not RESULT_OK, together with the iconEditFlag
			// extra.
			setResult(1000, intent);
        	this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onClick(View v) {
		if (v == headPanel) {
			// Offers local pick or camera; both results come back to onActivityResult, which
			// starts cropping and later uploads.
			new ActionSheetDialog(this).builder().setTitle("选择上传方式")
					.setCancelable(false).setCanceledOnTouchOutside(true)
					.addSheetItem("本地上传", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							new UploadUserIcon(PersonInfoActivity.this).startImagePick();
						}
					}).addSheetItem("拍照上传", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// origUri must be stored before the camera starts, since
							// onActivityResult reads the camera result from this field.
							origUri = UploadUserIcon.getCameraTempFile();
							new UploadUserIcon(PersonInfoActivity.this).startActionCamera(origUri);
						}
					}).show();
		} else if (v == namePanel) {
			// One-line nickname editor limited to 18 characters that must not be empty; the result
			// returns under INPUT_PERSON_INFO_NAME.
			Intent intent = new Intent(PersonInfoActivity.this,
					InputContentActivity.class);
			intent.putExtra("key_title_name", "昵称");
			intent.putExtra("key_signature_content", name.getText());
			intent.putExtra("key_input_type", 1);
			intent.putExtra("key_input_validate_uid", userUid);
			intent.putExtra("key_input_max_line", 1);
			intent.putExtra("key_input_min_line", 1);
			intent.putExtra("key_input_content_lenght", 18);
			intent.putExtra("key_input_validate_not_null", true);
			startActivityForResult(intent, ActivityRequestCode.INPUT_PERSON_INFO_NAME);
		} else if (v == mobilePanel) {
			// Only the title and uid are passed, so the editor starts empty instead of with the
			// masked number.
			Intent intent = new Intent(PersonInfoActivity.this,
					InputContentActivity.class);
			intent.putExtra("key_title_name", "修改手机号");
			intent.putExtra("key_input_validate_uid", userUid);
			startActivityForResult(intent, ActivityRequestCode.INPUT_PERSON_INFO_PHONE);
		} else if (v == emailPanel) {
			// Passes the full emailValue rather than the masked view text, limits input to 30
			// characters and asks for email validation.
			Intent intent = new Intent(PersonInfoActivity.this,
					InputContentActivity.class);
			intent.putExtra("key_title_name", "邮箱");
			intent.putExtra("key_signature_content", emailValue);
			intent.putExtra("key_input_validate_uid", userUid);
			intent.putExtra("key_input_type", 1);
			intent.putExtra("key_input_max_line", 1);
			intent.putExtra("key_input_min_line", 1);
			intent.putExtra("key_input_content_lenght", 30);
			intent.putExtra("key_input_validate_email", true);
			startActivityForResult(intent, ActivityRequestCode.INPUT_PERSON_INFO_EMAIL);
		} else if (v == regionPanel) {
			// Region editor allowing up to 150 characters and requiring non-empty input; the
			// result triggers updateProfileInfo.
			Intent intent = new Intent(PersonInfoActivity.this,
					InputContentActivity.class);
			intent.putExtra("key_title_name", "地区");
			intent.putExtra("key_signature_content", region.getText());
			intent.putExtra("key_input_type", 1);
			intent.putExtra("key_input_max_line", 1);
			intent.putExtra("key_input_min_line", 1);
			intent.putExtra("key_input_content_lenght", 150);
			intent.putExtra("key_input_validate_not_null", true);
			startActivityForResult(intent, ActivityRequestCode.INPUT_PERSON_INFO_ADDRESS);
		} else if (v == sexPanel) {
			if (null != genderArray && genderArray.length > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PersonInfoActivity.this).setTitle("选择性别")
						.setCancelable(true)
						.setItems(genderArray, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										sex.setText(genderArray[which]);
										sexValue = genderArray[which];
										
										// Index 0 sends "1" and index 1 sends "2"; the server's
										// "0" for unknown cannot be chosen here. updateProfileInfo
										// then resends all profile fields.
										if (sexValue.equals("男")) {
											sexValue = "1";
										} else {
											sexValue = "2";
										}
										updateProfileInfo(false);
									}
								});
				builder.create().show();
			}

		} else if (v == birthdayPanel) {
			LayoutInflater inflater = LayoutInflater.from(this);
			int mYear = 0;
			int mMonth = 0;
			int mDay = 0;
			// Only strings 8 to 10 characters long are split on "-", e.g. "1990-3-7" gives 1990,
			// 2, 7, because DatePickerDialog months start at 0. Another length opens the picker at
			// 0, 0, 0, and a parse failure keeps the parts read before it.
			if (!StringUtils.isEmpty(birthdayValue)) {
				if ((birthdayValue.length() == 8)
						|| (birthdayValue.length() == 9)
						|| (birthdayValue.length() == 10)) {
					String[] bdStrs = birthdayValue.split("-");
					try {
						mYear = Integer.parseInt(bdStrs[0]);
						mMonth = Integer.parseInt(bdStrs[1]) - 1;
						mDay = Integer.parseInt(bdStrs[2]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// With no stored birthday the picker opens on today's date.
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR); // 获取当前年份
				mMonth = c.get(Calendar.MONTH);// 获取当前月份
				mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
			}

			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker datePicker, int selectedYear,
						int selectedMonth, int selectedDay) {
					// Stored without zero padding, e.g. 5 March 1990 becomes "1990-3-5", which the
					// length check above accepts on the next open.
					birthdayValue = selectedYear + "-" + (selectedMonth + 1)
							+ "-" + selectedDay;
					birthday.setText(birthdayValue);
					updateProfileInfo(false);
				}
			}, mYear, mMonth, mDay).show();

		} else if (v == staturePanel) {

			LayoutInflater inflater = LayoutInflater.from(this);
			// Builds the height wheel dialog from the shared cities_layout.
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.cities_layout, null);

			TextView title = (TextView) layout.findViewById(R.id.text_title);
			title.setText("身高(cm)");

			dialog = new AlertDialog.Builder(this).create();

			// The dialog is shown first and its window content replaced afterwards, so the wheel
			// is looked up through the dialog only after that.
			dialog.show();
			dialog.getWindow().setContentView(layout);

			final WheelView country = (WheelView) dialog
					.findViewById(R.id.country);
			ArrayList<String> temps = new ArrayList<String>();
			// Entries "60" to "230" fill indices 0 to 170, and a blank entry is appended at index
			// 171.
			for (int i = 60; i <= 230; i++) {
				temps.add(i + "");

			}
			temps.add("");
			country.setVisibleItems(3);
			country.setViewAdapter(new CountryAdapter(this, temps));

			if (StringUtils.notEmpty(stature.getText().toString())) {
				String statureString = stature.getText().toString();
				String[] statures = statureString.split("\\.");
				// Uses the whole-number part of the shown height, so "170.5" is treated as 170.
				// The index is the value minus 60, the first entry.
				country.setCurrentItem(Integer.parseInt(statures[0]) - 60);

			} else {
				// If no height is shown yet, index 120 is used, which saves as 180.
				country.setCurrentItem(120);
			}
			country.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {

				}
			});

			// These listeners only toggle the shared scrolling field while the wheel moves.
			country.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}

				public void onScrollingFinished(WheelView wheel) {
					scrolling = false;

				}
			});

			text_achieve = (TextView) layout.findViewById(R.id.text_achieve);
			text_achieve.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The saved height is the wheel index plus 60, the entry shown. The trailing
					// blank entry saves as the last value, 230.
					int item = Math.min(country.getCurrentItem(), 170);
					// After the view and statureValue are set, saveInfo sends the new height along
					// with the current birthday, blood type and weight.
					stature.setText(Integer.toString(item + 60));
					statureValue = (item + 60) + "";
					saveInfo();
					// Dismisses the dialog stored in the shared field, the one most recently
					// created by the height or weight panel.
					dialog.dismiss();
				}
			});

		} else if (v == weightPanel) {
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.cities_layout, null);

			TextView title = (TextView) layout.findViewById(R.id.text_title);
			title.setText("体重(kg)");

			dialog = new AlertDialog.Builder(this).create();

			dialog.show();
			dialog.getWindow().setContentView(layout);

			final WheelView country = (WheelView) dialog
					.findViewById(R.id.country);
			ArrayList<String> temps = new ArrayList<String>();
			// Entries "1" to "150" fill indices 0 to 149, and a blank entry is appended at index
			// 150.
			for (int i = 1; i <= 150; i++) {

				temps.add(i + "");

			}
			temps.add("");
			country.setVisibleItems(3);
			country.setViewAdapter(new CountryAdapter(this, temps));

			if (StringUtils.notEmpty(weight.getText().toString())) {
				String weightString = weight.getText().toString();
				String[] weights = weightString.split("\\.");
				// The wheel index is the weight minus 1, the first entry.
				country.setCurrentItem(Integer.parseInt(weights[0]) - 1);
			} else {
				// If no weight is shown yet, index 47 is used, which saves as 48.
				country.setCurrentItem(47);
			}

			country.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {

				}
			});

			country.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}

				public void onScrollingFinished(WheelView wheel) {
					scrolling = false;
				}
			});

			text_achieve = (TextView) layout.findViewById(R.id.text_achieve);
			text_achieve.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Index 150, the blank entry, is clamped to 149 and saves as 150; index 69,
					// for example, saves as 70.
					int item = Math.min(country.getCurrentItem(), 149);
					weight.setText(Integer.toString(item + 1));
					weightValue = (item + 1) + "";
					saveInfo();
					dialog.dismiss();
				}
			});

		} else if (v == bloodTypePanel) {
			// The chosen blood type is saved at once through saveInfo together with height, weight
			// and birthday.
			if (null != bloodArray && bloodArray.length > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PersonInfoActivity.this).setTitle("选择血型")
						.setCancelable(true)
						.setItems(bloodArray, new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										bloodType.setText(bloodArray[which]);
										bloodTypeValue = bloodArray[which];
										saveInfo();
									}
								});
				builder.create().show();
			}
		} else if (v.getId() == R.id.title_left_button) {
			Intent intent=new Intent();  
			intent.setClass(PersonInfoActivity.this, MainActivity.class);
			intent.putExtra("iconEditFlag", ICON_EDIT_FLAG);
			setResult(1000, intent);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick, crop or input changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 0 carries the picked image in the result data; cropping starts on it
			// and the path of the final image is recorded for the crop result.
			case 0:
				if (data != null) {
					new UploadUserIcon(this).startActionCrop(data.getData());
					protraitPath = UploadUserIcon.getFinalImagePath(data.getData());
				}
				break;
			// Request code 1 reads the camera image from origUri, set before the camera was
			// started.
			case 1:
				LogUtil.d("origUri:" + origUri);
				new UploadUserIcon(this).startActionCrop(origUri);
				protraitPath = UploadUserIcon.getFinalImagePath(origUri);
				break;
			case 2:
				// Request code 2 follows cropping; the file name is the last segment of the path,
				// e.g. ".../abc.jpg" gives "abc.jpg". Nothing is uploaded when no path was
				// recorded.
				if (!StringUtils.isEmpty(protraitPath)) {
					File file = new File(protraitPath);
					String[] arr = protraitPath.split("/");
					imageName = arr[arr.length - 1];
					// 通过路径上传图片
					uploadUserIcon(file, imageName, false);
				}
				break;

			case ActivityRequestCode.INPUT_PERSON_INFO_NAME:
				// No update request is sent here; the new name is only shown and kept for the next
				// updateProfileInfo call.
				nameValue = data.getStringExtra("key_input_content_result");
				name.setText(nameValue);
				ICON_EDIT_FLAG = true;
				break;
			case ActivityRequestCode.INPUT_PERSON_INFO_EMAIL:
				emailValue = data.getStringExtra("key_input_content_result");
				// Masks the part before @: a six-letter local part keeps its first three letters,
				// then "***", then everything from the @ on; local parts of three characters or
				// fewer are shown whole.
				String[] s=emailValue.split("@");
				String emilTemp=emailValue;
				if(s[0].length()>3){
					emilTemp=s[0].substring(0,3)+"***"+emailValue.substring(s[0].length());
				}
				email.setText(emilTemp);
				ICON_EDIT_FLAG = true;
				break;
			case ActivityRequestCode.INPUT_PERSON_INFO_ADDRESS:
				// The region result is sent at once through updateProfileInfo.
				regionValue = data.getStringExtra("key_input_content_result");
				region.setText(regionValue);
				updateProfileInfo(false);
				break;
			case ActivityRequestCode.INPUT_PERSON_INFO_HEIGHT:
				// Height, weight and blood-type input results each update their field and view,
				// then call saveInfo.
				statureValue = data.getStringExtra("key_input_content_result");
				stature.setText(statureValue);
				saveInfo();
				break;
			case ActivityRequestCode.INPUT_PERSON_INFO_WEIGHT:
				weightValue = data.getStringExtra("key_input_content_result");
				weight.setText(weightValue);
				saveInfo();
				break;
			case ActivityRequestCode.INPUT_PERSON_INFO_BLOOD:
				bloodTypeValue = data.getStringExtra("key_input_content_result");
				bloodType.setText(bloodTypeValue);
				saveInfo();
				break;
			case ActivityRequestCode.INPUT_PERSON_INFO_PHONE:
				// The new number is shown unmasked until the next load and is sent with isRefresh
				// true.
				mobileValue = data.getStringExtra("key_input_content_result");
				mobile.setText(mobileValue);
				updateProfileInfo(true);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo(boolean isRefresh) {
		// The loading dialog is only shown while the activity is not finishing.
		if (!isFinishing()) {
			loading.show();
		}
		IResult iResult = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				if (loading != null) {
					loading.dismiss();
				}
				try {
					// The profile is the first element of the "result" array, mapped onto Profile
					// by Gson.
					JSONObject data = response.getJSONArray("result").getJSONObject(0);
					Gson gson = new Gson();
					Log.d("PersonInfoActivity", "getUserInfo:"+data.toString());
					mProfile = gson.fromJson(data.toString(), Profile.class);
					// The portrait URL is the base stored under "head_url" in preferences, or a
					// built-in default, followed by the user's picture name.
					String headImgUrl = sp.getString("head_url","http://health.example/portal/pub/");
					System.out.println("headImgUrl-->"+sp.getString("head_url",""));
					String imgUrl = headImgUrl + mProfile.getUserPic();
					appContext.setUserPic(mProfile.getUserPic()+"");
					name.setText(mProfile.getUserNickName());
					nameValue = mProfile.getUserNickName();
					// The nickname is copied into both the nick and the name held by AppContext.
					appContext.setUserNick(nameValue);
					appContext.setUserName(nameValue);
					
					// Keeps characters 0 to 2 and 7 to 10 of the number, e.g. "12345678901" is
					// shown as "123****8901".
					String subMobileStar = mProfile.getUserPreferredMobile().substring(0, 3);
					String subMobileEnd = mProfile.getUserPreferredMobile().substring(7,11);
					mobile.setText(subMobileStar + "****" + subMobileEnd);
					mobileValue = mProfile.getUserPreferredMobile();
					emailValue=mProfile.getUserEmail();
					// A null email is treated as an empty local part, so no masking is applied.
					String[] s=emailValue==null?new String[]{""}:emailValue.split("@");
					String emialTemp=emailValue;
					if(s[0].length()>3){
						emialTemp=s[0].substring(0,3)+"***"+emailValue.substring(s[0].length());
					}
							
					email.setText(emialTemp);
					region.setText(mProfile.getUserPostalAddress());
					regionValue = mProfile.getUserPostalAddress();
					String sexNewValue = mProfile.getUserGenderDict();
					// Codes "0", "1" and "2" are shown as text; any other code is shown and kept
					// as it came.
					if (sexNewValue.equals("0")) {sex.setText("未知"); sexValue = "0";} 
					else if (sexNewValue.equals("1")) {sex.setText("男"); sexValue = "1";}
					else if (sexNewValue.equals("2")) {sex.setText("女"); sexValue = "2";} 
					else {sex.setText(mProfile.getUserGenderDict()); sexValue = mProfile.getUserGenderDict();}
					
					// An empty server birthday leaves the current birthday field and view
					// unchanged.
					if (StringUtils.notEmpty(mProfile.getUserBirthday())) {
						birthdayValue = mProfile.getUserBirthday();
						birthday.setText(birthdayValue);
					}
					if (StringUtils.notEmpty(imgUrl)) {
						ImageLoader.getInstance().displayImage(imgUrl, head,options);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				if (loading != null) {
					loading.dismiss();
				}
				onSuccessJSONObject(200, null, response);
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				if (loading != null) {
					loading.dismiss();
				}
			}
		};
		try {
			appContext.commonGetUserProfile(userUid, iResult, isRefresh);
			// The health request starts right after the profile request without waiting for it;
			// both callbacks dismiss the same loading dialog, so whichever finishes first hides
			// it.
			getHealthInfoDataFromNet(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads blood type, weight and height into the views and into the fields that saveInfo later
	 * sends.
	 */
	private void getHealthInfoDataFromNet(boolean isRefresh) {

		IResult iResult1 = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				if (loading != null) {
					loading.dismiss();
				}
				try {
					// 获取result
					JSONObject result = new JSONObject(
							response.getString("result"));
					// 血型
					bloodType.setText(result.getString("abo"));
					// bloodTypeValue is set to null when the server's "abo" is JSON null.
					bloodTypeValue = result.isNull("abo") ? null : result.getString("abo");
					// 体重
					if (!result.isNull("weight")) {
						weight.setText(result.getString("weight"));
						// Both the old values and the fields sent by saveInfo are filled from
						// the server.
						oldWeightValue = result.getString("weight");
						weightValue = result.getString("weight");
					} else {
						// When the server has no weight only the view is cleared; weightValue
						// keeps its earlier value, and the same holds for height below.
						weight.setText("");
					}
					// 身高
					if (!result.isNull("height")) {
						stature.setText(result.getString("height"));
						oldStatureValue = result.getString("height");
						statureValue = result.getString("height");
					} else {
						stature.setText("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				// The skip path runs the success handling with status 0, then dismisses the
				// loading dialog.
				onSuccessJSONObject(0, null, response);
				if (loading != null) {
					loading.dismiss();
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				if (loading != null) {
					loading.dismiss();
				}
			}
		};
		try {
			appContext.archiveProfileNew(appContext.getUserUid(), iResult1,
					isRefresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends every profile field at once, so each edit resends the current name, mobile, email,
	 * birthday, gender and region. Status "1" sets the edit flag; both error paths show a retry
	 * toast.
	 */
	private void updateProfileInfo(boolean isRefresh) {
		IResult iResult = new IResult() {

			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getString("status").equals("1")) {
						ICON_EDIT_FLAG = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				showToast("操作失败请重试");
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				showToast("操作失败请重试");
			}
		};
		try {
			// nameValue fills two parameters, and the remaining parameters are sent as empty
			// strings.
			appContext.editProfile(userUid, nameValue, nameValue, mobileValue,
					emailValue, "", birthdayValue, sexValue, "", "", "", "",
					"", regionValue, iResult, isRefresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存(体重、身高、血型)信息
	 */
	public boolean saveInfo() {

		IResult iResult1 = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				if (loading != null) {
					loading.dismiss();
				}
				try {
					if (response.getString("status").equals("1")) {
						// 保存成功
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				if (loading != null) {
					loading.dismiss();
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				showToast("提交失败请重试");
				if (loading != null) {
					loading.dismiss();
				}
			}
		};
		try {
			appContext.archiveUserInfoUpdateNew(userUid, birthdayValue,
					bloodTypeValue, "", statureValue, weightValue, "", "",
					iResult1, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 上传图片
	 */
	private void uploadUserIcon(File img, String iconName, boolean isRefresh) {

		IResult iResult = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				if (null != loading) {
					loading.dismiss();
				}
				LogUtil.e("PersonInfoActivity" + response);
				Log.d("PersonInfo", "response"+ response);
				String jsonResult = response.optString("jsonResult");
				if (jsonResult.equals("0")) {
					String num = response.optString("num");
					// A non-empty "num" makes a NewUserDialog show the response's "result" text.
					if (!"".equals(num) && null != num) {
						NewUserDialog newUserDialog = new NewUserDialog(
								PersonInfoActivity.this);
						newUserDialog.isShowFirstDialog(true,response.optString("result"));
					}
					showShortToast("修改头像成功");
					initData();
					ICON_EDIT_FLAG = true;
				} else {
					showShortToast("修改头像失败");
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				if (null != loading) {
					loading.dismiss();
				}
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				if (null != loading) {
					loading.dismiss();
				}
				// A skipped error runs the same handling as success, so its jsonResult still
				// decides which toast is shown.
				onSuccessJSONObject(200, null, response);
			}
		};
		try {
			appContext.uploadUserIcon(userUid, mProfile.getUserId(), img,
					iconName, iResult, isRefresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter for country
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {

		ArrayList list;

		private int flags = R.drawable.tem_unit_dialog;

		protected CountryAdapter(Context context, ArrayList list) {
			super(context, R.layout.tempitem, 0);
			this.list = list;

			// Tells the base adapter which text view inside the tempitem layout receives each
			// item's text.
			setItemTextResource(R.id.tempValue);

		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "" + list.get(index);
		}
	}

}
