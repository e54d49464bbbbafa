/*
 * Shows the user's personal page: a header with avatar, nickname and mobile number, a points
 * total, and rows that open other screens or H5 pages. onCreateView binds the views, registers a
 * broadcast receiver and, when the user is logged in, loads the profile and the points total;
 * onResume repeats that load each time the page comes back into view. onClick sends logged-out
 * users to sign-in for every row except settings and the me_health expand toggle, and otherwise
 * opens the row's target. Results from sign-in, profile editing and the avatar crop steps return
 * through onActivityResult, which refreshes the header or uploads the image. The two refresh
 * broadcasts also reload the profile.
 */
package com.cmcc.healthcare.android.independence.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.entity.IntegraBean;
import com.cmcc.healthcare.android.independence.app.entity.Profile;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.activity.ChineseMedicineListActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.InviteFriendsActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.LoadHistoryFragmentActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.LoadReportDataFragmentActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.MyDevicesListActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.NoticeCenterListActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.PersonInfoActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.PersonSettingsActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.SignInActivity;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseFragment;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;
import com.cmcc.healthcare.android.independence.app.ui.wiget.RoundImageView;
import com.cmcc.healthcare.android.independence.app.ui.wiget.UploadUserIcon;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 
 * 第一栏签名、头像、姓名、手机号。
 * 
 *
 */
public class MeFragment extends BaseFragment implements View.OnClickListener{
	/**head 头像*/
	private RoundImageView head;
	/**name 用户名称*/
	private TextView name;
	/**mobile 手机号*/
	private TextView mobile;
	/**mobileNum 手机标识*/
	private TextView mobileNum;
	/**healthNum 健康值*/
	private TextView healthNum;
	/**
	 * Row with id me_health_value; onClick opens the jifen H5 page from it, behind the login
	 * check.
	 */
	private RelativeLayout healthValue;
	/**
	 * Divider shown and hidden together with healthLy by the me_health toggle.
	 */
	private TextView healthLine;
	/**personInfo 个人信息*/
	private RelativeLayout personInfo;
	/**
	 * Container of the healthData, phyReport, enquiryInfo and historyInfo entries, expanded or
	 * collapsed by clicking me_health.
	 */
	private LinearLayout healthLy;
	/**order 订单*/
	private RelativeLayout order;
	/**message 小函*/
	private RelativeLayout message;
	/**device 设备*/
	private RelativeLayout device;
	/**business 管家*/
	private RelativeLayout business;
	/**collection 收藏*/
	private RelativeLayout collection;
	/**health 健康账户*/
	private RelativeLayout health;
	/**sport 运动账户*/
	private RelativeLayout sport;
	/**giftBag 我的礼包*/
	private RelativeLayout giftBag;
	/**enterprise 企业关爱*/
	private RelativeLayout enterprise;
	/**
	 * Row with id me_enterprise_invite, which opens InviteFriendsActivity once logged in.
	 */
	private RelativeLayout invite;
	/**settings 设置*/
	private RelativeLayout settings;
	/**healthData 健康数据*/
	private LinearLayout healthData;
	/**phyReport 体检报告*/
	private LinearLayout phyReport;
	/**enquiryInfo 问诊信息*/
	private LinearLayout enquiryInfo;
	/**historyInfo 就诊信息*/
	private LinearLayout historyInfo;
	private RelativeLayout guanjia;
	private Uri origUri;
	/**
	 * Set by request codes 0 and 1 in onActivityResult and read by request code 2, so those steps
	 * must arrive in that order for an upload to happen.
	 */
	private String protraitPath;//图片在手机上的地址
	private DisplayImageOptions options;
	/**
	 * Application-wide preferences taken from AppContext; only the "head_url" key is read here, as
	 * the prefix for avatar image URLs.
	 */
	private SharedPreferences sp;
	/**
	 * Filled only by getDataFromNet's success path; uploadUserIcon reads getUserId from it, so it
	 * stays null until a profile has loaded.
	 */
	private Profile mProfile;
	/**
	 * Captured once in onCreateView and used only by uploadUserIcon; every other request reads
	 * appContext.getUserUid() at call time.
	 */
	private String userUid;

	private String imageName;
	private AppContext appContext;
	private LoadingDialog loading;
	/**
	 * True means the next me_health click will expand the health section; starts true because the
	 * section is taken to begin collapsed.
	 */
	private boolean showHealty = true;
	/****************************************onCreateView*******************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root view gets no layout params from the container.
		View view = inflater.inflate(R.layout.mefragment, null);
		appContext = (AppContext) getActivity().getApplication();
		sp = appContext.preferences;
		userUid = appContext.getUserUid();
		// The icon_title drawable stands in for the avatar while it loads, when the URL is empty
		// and when loading fails.
		options = new DisplayImageOptions.Builder()
				.displayer(new SimpleBitmapDisplayer())
				.showImageOnLoading(R.drawable.icon_title)
				.showImageForEmptyUri(R.drawable.icon_title)
				.showImageOnFail(R.drawable.icon_title)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		loading=new LoadingDialog(getActivity());
		// Views must be bound before the login branch below, which writes to name.
		initWidget(view);
		// The receiver registered here is unregistered in onDestroy.
		initFilter();

		// Logged out: the name view doubles as a sign-in prompt and is pushed down 30 px; logged
		// in: padding is reset and the profile request overwrites the text with the nickname.
		if (!appContext.isUserLoginStatus()) {
			name.setText("登录健康之门");
			name.setPadding(0, 30, 0, 0);
		} else {
			name.setPadding(0, 0, 0, 0);
			getDataFromNet(true);
			getHealthNum();
		}
		return view;
	}
	
	/**
	 * Repeats the onCreateView login check so the header reflects a login or logout made on
	 * another screen while this page was hidden.
	 */
	public void onResume() {
		super.onResume();
		if (!appContext.isUserLoginStatus()) {
			name.setText("登录健康之门");
			name.setPadding(0, 30, 0, 0);
		} else {
			name.setPadding(0, 0, 0, 0);
			getDataFromNet(true);
			getHealthNum();
		}
	}
	
	/****************************************onclick*******************************************/
	
	@Override
	public void onClick(View arg0) {

		// Each login-gated case repeats the same pattern: when logged out it opens SignInActivity
		// for ME_SIGNiN_RESULT_CODE, otherwise it launches the row's own target.
		switch (arg0.getId()) {
		case R.id.me_person_info:	//	我的
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				// Going through the host activity's startActivityForResult sends the result to the
				// activity's onActivityResult, so request codes ME_SIGNiN_RESULT_CODE and ME_EDIT_RESULT_CODE reach this fragment
				// only if the activity passes them on.
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			} else {
				//个人信息
				Intent personIntent = new Intent(getActivity(),PersonInfoActivity.class);
				// Started for ME_EDIT_RESULT_CODE so that onActivityResult can reload the profile
				// when the returned intent says the icon was edited.
				getActivity().startActivityForResult(personIntent, ActivityRequestCode.ME_EDIT_RESULT_CODE);
			}
			break;
		case R.id.me_order:	//	我的订单
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			} else {
				Intent intent = new Intent(getActivity().getApplicationContext(),AppWebViewNewsBack.class);
				// This is the only page built with getUserId_2 and a customerNumber parameter; the
				// other H5 pages pass getUserUid as userid.
				intent.putExtra("h5_url", StaticField.HOST_HTML+ "/h5/myOrder.html"+"?userid="+appContext.getUserId_2()+"&customerNumber="+appContext.getCustomerNumber());
				startActivity(intent);
			}
			break;
		case R.id.me_message:	//	小函
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			} else {
				Intent messIntent = new Intent(getActivity(),NoticeCenterListActivity.class);
				startActivity(messIntent);
			}
			break;
		case R.id.me_device:	//	健康设备
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			} else {
				Intent healthIntent = new Intent(getActivity(),MyDevicesListActivity.class);
				startActivity(healthIntent);
			}
			break;
		case R.id.me_guanjia://	我的管家
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			}else{
				Intent intent = new Intent(getActivity().getApplicationContext(), ChineseMedicineListActivity.class);
				// ChineseMedicineListActivity is shared with the enterprise-care row; the "flag"
				// extra, 病历管家 here and 企业关爱 there, tells the two entries apart.
				intent.putExtra("flag", "病历管家");
				startActivity(intent);
			}
			break;
		// Needs no login and only flips visibility: with showHealty true the first click shows the
		// divider and section and sets it false, and the next click hides them again.
		case R.id.me_health: {
			if (showHealty) {
				healthLine.setVisibility(View.VISIBLE);
				healthLy.setVisibility(View.VISIBLE);
				showHealty = false;
			} else {
				healthLine.setVisibility(View.GONE);
				healthLy.setVisibility(View.GONE);
				showHealty = true;
			}
			break;
		}
		
		case R.id.me_sport:	//	健康账户
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			} else {
				Intent intent = new Intent(getActivity().getApplicationContext(),AppWebViewNewsBack.class);
				intent.putExtra("h5_url", StaticField.HOST_HTML+ "/h5/healthhistory.html"+"?userid="+appContext.getUserUid());
				startActivity(intent);
			}
			break;
			
		case R.id.me_health_value:	//	健康价值
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			} else {
				Intent storeIntent = new Intent(getActivity().getApplicationContext(),AppWebViewNewsBack.class);
				storeIntent.putExtra("h5_url", StaticField.HOST_HTML+ "/h5/jifen.html"+"?userid="+appContext.getUserUid());
				startActivity(storeIntent);
			}
			break;
			
		case R.id.me_gift_bag:	//	我的积分
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			} else {
				Intent intent = new Intent(getActivity().getApplicationContext(),AppWebViewNewsBack.class);
				// Unlike the other H5 links, this one adds from=app after the userid.
				intent.putExtra("h5_url", StaticField.HOST_HTML+ "/h5/duihuanjilu.html"+"?userid="+appContext.getUserUid()+"&from=app");
				startActivity(intent);
			}
			break;
		case R.id.me_enterprise_care:	//	企业关爱
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			}else{
				Intent intent = new Intent(getActivity().getApplicationContext(), ChineseMedicineListActivity.class);
				intent.putExtra("flag", "企业关爱");
				startActivity(intent);
			}
			break;
		case R.id.me_enterprise_invite:	//	邀请好友
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			}else{
				Intent intent = new Intent(getActivity().getApplicationContext(),InviteFriendsActivity.class);
				startActivity(intent);
			}
			break;
		
		
		case R.id.me_settings:	//	设置
			// The only row other than the me_health toggle that opens without a login check.
			Intent settingIntent = new Intent(getActivity(),PersonSettingsActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.healthData:	//	健康数据
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			}else{
				Intent healthDataIntent = new Intent(getActivity(),LoadReportDataFragmentActivity.class);
				// LoadReportDataFragmentActivity also backs the phyReport row; flag "1" is sent
				// for health data and "2" for the checkup report.
				healthDataIntent.putExtra("flag","1");
				startActivity(healthDataIntent);
			}
			break;
		case R.id.phyReport:	//	体检报告
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			}else{
				Intent reportIntent = new Intent(getActivity(),LoadReportDataFragmentActivity.class);
				reportIntent.putExtra("flag","2");
				startActivity(reportIntent);
			}
			break;
		case R.id.enquiryInfo:	//	 问诊信息
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			}else{
				Intent intent = new Intent(getActivity().getApplicationContext(),AppWebViewNewsBack.class);
				// The nickname is passed through Uri.encode so that Chinese characters, spaces or
				// '&' cannot break the query string.
				intent.putExtra("h5_url", StaticField.HOST_HTML+ "/h5/askhistory.html"+"?userid="+appContext.getUserUid()+"&nickname="+Uri.encode(appContext.getUserNick()));
				startActivity(intent);
			}
			break;
		case R.id.historyInfo:	//	 就诊信息
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			}else{
				Intent healthInfoIntent = new Intent(getActivity(),LoadHistoryFragmentActivity.class);
				startActivity(healthInfoIntent);
			}
			break;	
		case R.id.me_sport1:	//	我的健步
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			} else {
				Intent intent = new Intent(getActivity().getApplicationContext(),AppWebViewNewsBack.class);
				intent.putExtra("h5_url", StaticField.HOST_HTML+ "/h5/jibu.html"+"?userid="+appContext.getUserUid());
				startActivity(intent);
			}
			break;
		// Any clicked view without its own case, including the me_business row registered in
		// initWidget, ends here and does nothing.
		default:
			break;
		}
	}
	
	/*********************************************************************************************/
	/**初始化控件并设置点击监听*/
	private void initWidget(View view) {
		head = (RoundImageView) view.findViewById(R.id.me_head);
		name = (TextView) view.findViewById(R.id.me_name);
		mobile = (TextView) view.findViewById(R.id.me_mobile);
		mobileNum = (TextView) view.findViewById(R.id.me_mobile_num);
		healthNum = (TextView) view.findViewById(R.id.me_health_value_text);
		healthValue = (RelativeLayout) view.findViewById(R.id.me_health_value);
		healthLine = (TextView) view.findViewById(R.id.textline);
		personInfo = (RelativeLayout) view.findViewById(R.id.me_person_info);
		healthLy = (LinearLayout) view.findViewById(R.id.healthLin);
		order = (RelativeLayout) view.findViewById(R.id.me_order);
		message = (RelativeLayout) view.findViewById(R.id.me_message);
		device = (RelativeLayout) view.findViewById(R.id.me_device);
		business = (RelativeLayout) view.findViewById(R.id.me_business);

		// The field named collection is bound to me_sport1, which onClick handles as the
		// step-count (jibu) H5 page.
		collection = (RelativeLayout) view.findViewById(R.id.me_sport1);
		
		health = (RelativeLayout) view.findViewById(R.id.me_health);
		sport = (RelativeLayout) view.findViewById(R.id.me_sport);
		giftBag = (RelativeLayout) view.findViewById(R.id.me_gift_bag);
		enterprise = (RelativeLayout) view.findViewById(R.id.me_enterprise_care);
		settings = (RelativeLayout) view.findViewById(R.id.me_settings);
		
		healthData = (LinearLayout) view.findViewById(R.id.healthData);
		phyReport = (LinearLayout) view.findViewById(R.id.phyReport);
		enquiryInfo = (LinearLayout) view.findViewById(R.id.enquiryInfo);
		historyInfo = (LinearLayout) view.findViewById(R.id.historyInfo);
		guanjia = (RelativeLayout) view.findViewById(R.id.me_guanjia);
		invite = (RelativeLayout) view.findViewById(R.id.me_enterprise_invite);


		// Every row routes to this fragment's onClick, which picks the action by view id.
		personInfo.setOnClickListener(this);
		healthValue.setOnClickListener(this);
		order.setOnClickListener(this);
		message.setOnClickListener(this);
		device.setOnClickListener(this);
		business.setOnClickListener(this);

		collection.setOnClickListener(this);
		
		health.setOnClickListener(this);
		sport.setOnClickListener(this);
		giftBag.setOnClickListener(this);
		enterprise.setOnClickListener(this);
		settings.setOnClickListener(this);
		
		healthData.setOnClickListener(this);
		phyReport.setOnClickListener(this);
		enquiryInfo.setOnClickListener(this);
		historyInfo.setOnClickListener(this);
		guanjia.setOnClickListener(this);
		invite.setOnClickListener(this);
		
	}
	/***
	 * 求取数据
	 * @param isRefresh
	 */
	private void getDataFromNet(boolean isRefresh) {
		// The callback runs in three ways: success parses the profile, the skip-error path is
		// treated as a success with status 200 and null headers, and a plain error leaves the
		// header as it was.
		IResult iResult=new IResult() {
			
			@Override
			public void onErrorSkipJSONObject(JSONObject jsonObject) {
				onSuccessJSONObject(200, null, jsonObject);
			}
			
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Only the first element of the "result" array is used; an absent or empty
					// array raises JSONException, which is printed and leaves mProfile and the
					// header unchanged.
					JSONObject jo=response.getJSONArray("result").getJSONObject(0);
					Gson gson = new Gson();
					mProfile=gson.fromJson(jo.toString(), Profile.class);
					
					//取出头像url
					String headImgUrl = sp.getString("head_url",
							"http://health.portal.example/portal/pub/");
					ImageLoader.getInstance().displayImage(headImgUrl+mProfile.getUserPic(), head,options);
					
					name.setText(mProfile.getUserNickName());
					mobile.setText(mProfile.getUserPreferredMobile());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				
			}
		};
		try {
			// isRefresh is passed straight through to AppContext; every call in this fragment
			// passes true.
			appContext.commonGetUserProfile(appContext.getUserUid(),iResult, isRefresh);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}
	}
	/***
	 * 上传用户头像
	 * @param img
	 * @param iconName
	 * @param isRefresh
	 */
	private void uploadUserIcon(File img,String iconName, boolean isRefresh) {
		// All three callbacks dismiss the loading dialog first, so it closes whichever way the
		// upload ends.
		IResult iResult = new IResult() {
			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				if(loading!=null){
					loading.dismiss();
				}
				onSuccessJSONObject(200, null, response);
			}
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				if(loading!=null){
					loading.dismiss();
				}
				// A jsonResult of "0" counts as success and triggers a profile reload so the new
				// avatar shows; any other value, or a missing key (optString yields ""), shows the
				// failure toast.
				if(response.optString("jsonResult").equals("0")){
					showShortToast("修改头像成功");
					getDataFromNet(true);
				}else {
					showShortToast("修改头像失败");
				}
			}
			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				if(loading!=null){
					loading.dismiss();
				}
			}
		};
		
		try {
			// If no profile has loaded yet, mProfile is null, and the NullPointerException lands
			// in the catch below, which shows the same failure toast.
			appContext.uploadUserIcon(userUid,mProfile.getUserId(),img,iconName,iResult,isRefresh);
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast("修改头像失败");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (data != null) {
				// Request code 0 delivers the picked image's URI in data; the crop starts from it,
				// and its final path is kept for request code 2.
				new UploadUserIcon(getActivity()).startActionCrop(data.getData());// 拍照后裁剪
				// 获得图片的绝对路径，上传或者显示到对话框时候需要
				protraitPath = UploadUserIcon.getFinalImagePath(data.getData());
			}
			break;
		case 1:
			LogUtil.d("origUri:" + origUri);
			// Request code 1 carries no URI in the result and crops from origUri instead.
			new UploadUserIcon(getActivity()).startActionCrop(origUri);// 拍照后裁剪
			protraitPath = UploadUserIcon.getFinalImagePath(origUri);
			break;
		case 2:
			// Uploads only when an earlier step left a path; an empty or null protraitPath skips
			// the upload silently.
			if (!StringUtils.isEmpty(protraitPath)) {
				File file = new File(protraitPath);
				
				String[] arr = protraitPath.split("/");
				// The file name is the last "/" segment of the path, for example
				// "/sdcard/crop/head.jpg" gives "head.jpg".
				imageName = arr[arr.length - 1];
				// Passes false for isRefresh, unlike the profile loads.
				uploadUserIcon(file,imageName, false);
			}
			break;
		case ActivityRequestCode.ME_SIGNiN_RESULT_CODE:
			// A missing result intent gives a null loginResult, and "true".equals(null) is false,
			// so a cancelled sign-in takes the failure branch.
			String loginResult = data != null ? data.getStringExtra("loginResult") : null;
			Log.d("MeFragment", "loginResult:" + loginResult);
			if ("true".equals(loginResult)) {
				mobile.setVisibility(View.VISIBLE);
				mobileNum.setVisibility(View.VISIBLE);
				mobile.setText(appContext.getUserTel());
				// Shows the uid in place of the name until getDataFromNet below replaces it with
				// the nickname.
				name.setText(appContext.getUserUid());
				
				String headImgUrl = sp.getString("head_url",
						"http://jiankang.portal.example/portal/pub/");
				Log.d("MeFragment", "headImgUrl:head_url");
				String imgUrl = headImgUrl+appContext.getUserPic();
				Log.d("MeFragment", "imgUrl:"+imgUrl);
				if(StringUtils.notEmpty(imgUrl)){
					ImageLoader.getInstance().displayImage(imgUrl, head,options);
				}
				
				getDataFromNet(true);
			} else {
				// After a failed login both mobile views are hidden. A later successful login
				// makes them visible again.
				mobile.setVisibility(View.GONE);
				mobileNum.setVisibility(View.GONE);
			}
			break;
			
		case ActivityRequestCode.ME_EDIT_RESULT_CODE:
			// A null intent or a missing extra counts as false, so only an explicit icon-edit flag
			// triggers the reload.
			boolean iconEditFlag = data != null && data.getBooleanExtra("iconEditFlag", false);
			if(iconEditFlag){
				getDataFromNet(true);
			}
			break;
		default:
			break;
		}
	}
	
	/*******************广播接受信息的刷新*********************/
	/**注册刷新广播*/
	private void initFilter() {
		IntentFilter intentFilter = new IntentFilter();
		// Both actions reload the profile; only "action_mefregment_refresh" also clears the
		// AppContext me-refresh flag, as onReceiveBroadCast shows.
		intentFilter.addAction("action_mefregment_refresh");
		intentFilter.addAction("action_mefregment_refresh_new");
		// Registered on the host activity, so getActivity() must be non-null here, which holds
		// while called from onCreateView.
		getActivity().registerReceiver(mBroadcastReceivers,intentFilter);// 注册
	}

	/*** 刷新广播接收器 */
	private BroadcastReceiver mBroadcastReceivers = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveBroadCast(intent);
		}
	};

	/*** 具体处理广播 */
	private void onReceiveBroadCast(Intent intent) {
		// A null intent is ignored; the action string is compared without a null check.
		if (intent != null) {
			String action = intent.getAction();
			if (action
					.equals("action_mefregment_refresh")) {
				getDataFromNet(true);
				appContext.setMeIsRefresh(false);
			} else if (action.equals("action_mefregment_refresh_new")) {
				getDataFromNet(true);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initFilter; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mBroadcastReceivers);// 取消接收器
	}
	
	/**
	 * 获取健康值
	 */
	public void getHealthNum(){
		String url = URLs.CMCC_INTEGRA_LIST;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", appContext.getUserUid());
		// Posts only the uid to CMCC_INTEGRA_LIST; the response is parsed into IntegraBean and its
		// sumscore becomes the points text.
		HttpClient.post(url, map, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				IntegraBean bean=JsonUtil.parseObject(httpResult.getResult(), IntegraBean.class);
				if (bean != null) {
					String myIntegraSum = bean.getSumscore();
					// An empty sumscore leaves whatever healthNum already shows, and a null bean
					// skips the update entirely.
					if (myIntegraSum.length()==0) {
						
					} else {
						healthNum.setText(myIntegraSum);
					}
				}
			}
			@Override
			public void onError(HttpResult httpResult) {
				// Uses the application context so the toast can still show after the fragment's
				// view is gone.
				Toast.makeText(appContext, "网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
