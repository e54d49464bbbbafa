/*
 * Drives sign-in for a user arriving from a third-party app and routes them either to the ECG
 * screen or into automatic registration. openECGView stores the caller's context and profile
 * values on the shared singleton, registers three database tables and posts a login check whose
 * callback opens HeartElecActivity on success or EcgUserAuthActivity otherwise. getUserDataInfo
 * runs two AsyncTasks in sequence: one exchanges sessionData for a uid and the other fetches the
 * profile for that uid. It then builds a UserDataInfo and posts it for registration. Callbacks
 * write uid, serviceNo, userSeq and isBind back to the singleton and to GlobalConstant.
 * openECGView must run before getUserDataInfo, because every callback toasts or starts activities
 * through ecgContext.
 */
package com.chinamobile.cmecg.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.cmecg.EcgUserAuthActivity;
import com.chinamobile.cmecg.HeartElecActivity;
import com.chinamobile.cmecg.db.DataBaseManager;
import com.chinamobile.cmecg.db.DiseaseTable;
import com.chinamobile.cmecg.db.HeartRecordPoTable;
import com.chinamobile.cmecg.db.LocalHeartElecTable;
import com.chinamobile.cmecg.mod.MD5keyBean;
import com.chinamobile.cmecg.mod.UserDataInfo;
import com.chinamobile.cmecg.mod.UserVerifyMod;
import com.chinamobile.cmecg.net.HttpUtils;
import com.chinamobile.cmecg.parser.BaseParam;
import com.chinamobile.cmecg.parser.BaseParser;
import com.chinamobile.cmecg.parser.RegisterParser;
import com.chinamobile.cmecg.parser.UserVerifyParser;
import com.chinamobile.cmecg.utils.Base64;
import com.chinamobile.cmecg.utils.GlobalConstant;
import com.chinamobile.cmecg.utils.Utils;
import com.google.gson.Gson;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;

public class EcgCtronller {
	/**
	 * Created on the first call to getEcgCtroller and returned on every later call, so all fields
	 * below are shared by every caller.
	 */
	private static EcgCtronller ecgCtroller = null;
	private static final String LOGTAG = "EcgCtroller";
	public String sessionData = "";// 用户的加密串
	public String cmccUId = ""; // 用户服务的注册Id
	public String phone;// 用户的手机号
	public String height = "";// 用户身高
	public String weight = "";// 用户体重
	/**
	 * Written by both VerifyBack and RegisterCallBack, and copied to GlobalConstant.SERVICE_NO
	 * each time.
	 */
	public String serviceNo = "";// 平台服务端接口返回的用户ServiceNo，与userSeq对应。
	public String userSeq = "";// 平台服务端接口返回的用户辅助信息
	/**
	 * Taken from the login response, or forced to "1" after a successful registration.
	 */
	public String isBind = "0";// 是否绑定 0：未绑定；1：已绑定
	/**
	 * The number passed to openECGView; it is the login account in userVerify and the phone number
	 * sent on registration.
	 */
	public String registerNo;
	public String uid;// 平台服务端接口返回的userId
	/**
	 * Set only in openECGView; every callback and AsyncTask uses it to show toasts and start
	 * activities.
	 */
	public Context ecgContext;// 上下文

	/**
	 * Set by getUserDataInfo and finished at the end of every branch of the authorisation and
	 * registration chain.
	 */
	public EcgUserAuthActivity mAuthActivity;

	private EcgCtronller() {
	}

	public static EcgCtronller getEcgCtroller() {
		if (ecgCtroller == null) {
			ecgCtroller = new EcgCtronller();
		}
		return ecgCtroller;
	}

	/*
	 * 检测到登录第三方需要跳转。
	 */
	public void openECGView(Context context, String _register, String _CMCC_SessionData, String height, String weight) {
		// Fields are stored before the request is sent, because the asynchronous callback reads
		// ecgContext.
		this.ecgContext = context;
		this.registerNo = _register;
		this.sessionData = _CMCC_SessionData;
		this.height = height;
		this.weight = weight;
		// Only sends the request; VerifyBack decides which activity opens.
		userVerify(_register);
		/*
		 * 增加后期管理的表
		 */
		DataBaseManager.getInstance(context).addTable(DiseaseTable.getInstance(context));
		DataBaseManager.getInstance(context).addTable(HeartRecordPoTable.getInstance(context));
		DataBaseManager.getInstance(context).addTable(LocalHeartElecTable.getInstance(context));
		// Called after all three addTable calls so the load covers every registered table.
		DataBaseManager.getInstance(context).onLoad();// 加载控制表

	}

	/**
	 * 调用登录接口，查询用户是否有注册
	 */
	private void userVerify(String _mobile) {

		UserVerifyMod mod = new UserVerifyMod();
		mod.setRegistNo(_mobile);// 就需要注册手机号
		// getBytes uses the platform default charset.
		byte[] key = _mobile.getBytes();
		// Strips tabs and line breaks that the Base64 encoder may insert, so the digest covers
		// only the encoded characters; for example "abc" encodes to "YWJj" before hashing.
		String pwd = Base64.encode(key).replaceAll("[\\t\\n\\r]", "");

		String md5 = MD5keyBean.MD5(pwd);
		mod.setPwd(md5);
		Gson gson = new Gson();
		String userJson = gson.toJson(mod, UserVerifyMod.class);
		BaseParam param = new BaseParam();
		// The service name selects the server operation and the info field carries the JSON body.
		param.putService("USER_LOGIN_MOBILE");
		param.putInfo(userJson);

		AToolHttp http = new AToolHttp();// 调用login接口 查询是否有注册
		http.post("http://203.0.113.10:28030/api/mCloud?", param, new VerifyBack());
	}

	private class VerifyBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Log.e(LOGTAG, "arg0:" + Uri.decode(arg0));
			UserVerifyParser parser = new UserVerifyParser() {
			};
			parser.parser(arg0);// 返回的json
			// On success the server's ids are kept and the user goes straight to the ECG screen.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				uid = parser.userId;
				serviceNo = parser.serviceNo;
				// Concatenation turns userSeq into a String whatever type the parser holds.
				userSeq = parser.userSeq + "";
				isBind = parser.isBindService;

				GlobalConstant.USER_SEQ = userSeq;
				GlobalConstant.SERVICE_NO = serviceNo;

				Log.e(LOGTAG, "  login verify succeed" + ", userId:" + uid + "  isBind:" + parser.isBindService + "  serviceNo:" + parser.serviceNo + "  userSeq:" + parser.userSeq);
				Intent intent = new Intent(ecgContext, HeartElecActivity.class);
				ecgContext.startActivity(intent);
			} else {
				Log.e(LOGTAG, "user login verify failed" + " error:" + Uri.decode(parser.error));
				Intent intent = new Intent(ecgContext, EcgUserAuthActivity.class);
				ecgContext.startActivity(intent);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.e(LOGTAG, "验证请求失败,请检查当前网络...");
			Toast.makeText(ecgContext, "验证请求失败,请检查当前网络...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 对当前第三方用户进行注册
	 */
	private void userRegister(UserDataInfo info) {
		Gson gson = new Gson();
		// The UserDataInfo built in GetUserAsyncTask is serialised to JSON and sent under
		// USER_REGISTER_MOBILE.
		String userJson = gson.toJson(info, UserDataInfo.class);
		Log.e(LOGTAG, "user register info:" + userJson);
		BaseParam param = new BaseParam();
		param.putService("USER_REGISTER_MOBILE");
		param.putInfo(userJson);
		// 对后台调用接口进行注册
		AToolHttp http = new AToolHttp();
		http.post("http://203.0.113.10:28030/api/mCloud?", param, new RegisterCallBack());
	}

	private class RegisterCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Log.e(LOGTAG, "arg0:" + Uri.decode(arg0));
			RegisterParser parser = new RegisterParser();
			parser.parser(arg0);
			if (parser.status == RegisterParser.SUCCESS_CODE) {
				uid = parser.userId;
				serviceNo = parser.serviceNo;
				userSeq = parser.userSeq;
				isBind = "1";
				GlobalConstant.USER_SEQ = userSeq;
				GlobalConstant.SERVICE_NO = serviceNo;
				Log.e(LOGTAG, "register succeed, userId:" + uid + "  serviceNo:" + serviceNo + "  userSeq:" + userSeq);
				Intent intent = new Intent(ecgContext, HeartElecActivity.class);
				ecgContext.startActivity(intent);
			} else {
				// The error text is matched as a substring to choose between the duplicate-number
				// message and the generic one.
				if (parser.error.contains("phoneNo is Used")) {
					Utils.Toast(ecgContext, "该手机号已经注册过，请更换手机号");
					Log.e(LOGTAG, "注册用户 该手机号已经注册过，请更换手机号");
				} else {
					Log.e(LOGTAG, "注册用户 解析失败");
					Utils.Toast(ecgContext, "当前帐号注册失败,请联系客服");
				}
			}
			// Runs after both branches, so the authorisation activity closes whether or not
			// registration succeeded.
			mAuthActivity.finish();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.e(LOGTAG, "注册用户 网络请求失败");
			Toast.makeText(ecgContext, "注册请求失败,请检查当前网络...", Toast.LENGTH_SHORT).show();
			mAuthActivity.finish();
		}
	}

	/*
	 * 以参数的形式把sessionData传给CMCC提供的接口，用于交换uid信息
	 */
	public void getUserDataInfo(Activity mActivity) {
		// The cast needs an EcgUserAuthActivity; any other Activity throws ClassCastException.
		this.mAuthActivity = (EcgUserAuthActivity) mActivity;
		// A null or empty sessionData ends the flow at once and closes the activity.
		if (sessionData != null && sessionData.length() > 0) {
			Log.e(LOGTAG, "开始获取用户cmccUId...");
			// First step of the chain: GetUidAsyncTask then GetUserAsyncTask then userRegister.
			new GetUidAsyncTask().execute(sessionData);
		} else {
			Toast.makeText(ecgContext, "用户授权失败...", Toast.LENGTH_SHORT).show();
			Log.e(LOGTAG, "CMCC传入sessionData异常:" + sessionData);
			mAuthActivity.finish();
		}
	}
	
	// 获取用户的UID
		private class GetUidAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... params) {
				String value = null;
				try {
					BasicNameValuePair ybfValuePair0 = new BasicNameValuePair("appKey", "YOUR_APP_KEY");
					BasicNameValuePair ybfValuePair1 = new BasicNameValuePair("invokeKey", "YOUR_INVOKE_KEY");
					BasicNameValuePair ybfValuePair2 = new BasicNameValuePair("remoteAppKey", "YOUR_APP_KEY");
					// params[0] is the sessionData handed to execute.
					BasicNameValuePair ybfValuePair3 = new BasicNameValuePair("sessionData", params[0]);
					String ybfEncStr = HttpUtils.postByHttpClient("http://203.0.113.20:81/healthcare_service_restful/s/auth/getUidBySessionData", ybfValuePair0, ybfValuePair1, ybfValuePair2, ybfValuePair3);
					Log.e(LOGTAG, "uid原始返回:" + ybfEncStr);
					
					// The reply nests a JSON document as a string, for example
					// {"jsonResult":"{\"resultCode\":0,\"data\":\"...\"}"}, so it is parsed twice.
					String ybfJsonStr = JSON.parseObject(ybfEncStr).getString("jsonResult");
					JSONObject uidObject = JSON.parseObject(ybfJsonStr);
					int resultCode = uidObject.getIntValue("resultCode");
					if (resultCode == 0) {
						// Kept on the singleton because registration later sends it as the userId.
						cmccUId = uidObject.getString("data");
						Log.e(LOGTAG, "uid解析后:" + cmccUId);
						value = cmccUId;
					} else {
						Log.e(LOGTAG, "uid未有正常返回:" + cmccUId);
					}
				} catch (Exception e) {
					Log.e(LOGTAG, e.getMessage(), e);
				}
				return value;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null or empty uid closes the activity, and the chain stops here.
				if (result == null || result.length() <= 0) {
					Toast.makeText(ecgContext, "用户授权失败...", Toast.LENGTH_SHORT).show();
					Log.e(LOGTAG, "获取用户uid异常:" + result);
					mAuthActivity.finish();
					return;
				} else {
					Log.e(LOGTAG, "正常获取用户cmccUId:" + result);
				}
				// The uid is trimmed before it becomes the lookup parameter.
				new GetUserAsyncTask().execute(result.trim());
			}
		}

		@SuppressLint("NewApi")
		private class GetUserAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... params) {
				String value = null;
				try {
					BasicNameValuePair ybfValuePair0 = new BasicNameValuePair("uid", params[0]);
					BasicNameValuePair ybfValuePair1 = new BasicNameValuePair("invokeKey", "YOUR_INVOKE_KEY");
					BasicNameValuePair ybfValuePair2 = new BasicNameValuePair("appKey", "YOUR_APP_KEY");
					value = HttpUtils.postByHttpClient("http://203.0.113.20:81/healthcare_service_restful/s/userService/getUserByUid", ybfValuePair1, ybfValuePair2, ybfValuePair0);
					Log.e(LOGTAG, "user原始返回:" + value);
				} catch (Exception e) {
					Log.e(LOGTAG, e.getMessage(), e);
					// Null makes onPostExecute take the failure path.
					value = null;
				}
				return value;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null || result.length() <= 0) {
					Toast.makeText(ecgContext, "用户授权失败...", Toast.LENGTH_SHORT).show();
					Log.e(LOGTAG, "正常获取用户信息userInfo异常:" + result);
					mAuthActivity.finish();
					return;
				} else {
					Log.e(LOGTAG, "正常获取用户信息userInfo:" + result);
				}

				JSONObject dataParse = null;
				// Starts at -1 so that a parse failure cannot look like success.
				int resultCode = -1;
				try {
					String jsonResString = JSON.parseObject(result).getString("jsonResult");
					JSONObject jsonResObject = JSON.parseObject(jsonResString);
					dataParse = jsonResObject.getJSONObject("data");
					resultCode = jsonResObject.getIntValue("resultCode");
				} catch (Exception e) {
					Log.e(LOGTAG, e.getMessage(), e);
				}
				// Registration goes ahead only when resultCode is 0 and a data object exists.
				if (resultCode == 0 && dataParse != null) {
					Log.e(LOGTAG, "userInfo正常返回信息正常,开始注册...");
				}else{
					Toast.makeText(ecgContext, "用户授权失败...", Toast.LENGTH_SHORT).show();
					Log.e(LOGTAG, "userInfo正常返回信息异常");
					mAuthActivity.finish();
					return;
				}
				//解析返回信息
				//userName  用户昵称
				String userName = dataParse.getString("userName");								
				//userPreferredMobile 用户手机号
				String userPhone = dataParse.getString("userPreferredMobile");
				//userBirthday  用户生日
				String birthDate = dataParse.getString("userBirthday");
				
				UserDataInfo dataInfo = new UserDataInfo();
				dataInfo.setPhoneNo(userPhone);
				// registerNo is set last, so it is the phone number sent; it matches the account
				// used by userVerify.
				dataInfo.setPhoneNo(registerNo);
				// A fixed default password is used because the profile supplies none.
				dataInfo.setPassword("111111");// 没有的就默认
				dataInfo.setMemberName(userName);
				dataInfo.setBirthDate(birthDate);
				dataInfo.setUserId(cmccUId);
				// An empty or null height becomes "175", for example "" gives "175" while "180" is
				// kept; weight below works the same way with "65".
				if (height == null || height.isEmpty()) {
					dataInfo.setHeight("175");// 没有的就默认
				}else{
					dataInfo.setHeight(height);
				}
				
				if (weight == null || weight.isEmpty()) {
					dataInfo.setWeight("65");// 没有的就默认
				}else{
					dataInfo.setWeight(weight);
				}
				Log.e(LOGTAG, "userInfo正常返回信息:" + dataInfo.toString());
				// RegisterCallBack handles the response and finishes mAuthActivity.
				userRegister(dataInfo);// 注册用户
			}
		}

}
