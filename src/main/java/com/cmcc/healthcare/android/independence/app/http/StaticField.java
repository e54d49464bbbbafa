/*
 * Holds the app's network and storage configuration as static fields: base addresses, full login
 * and session endpoints, relative endpoint paths, client keys, preference key strings, list-view
 * state codes and external storage folders. Everything is set during class initialization in
 * textual order, so a constant built from another field, such as LOGIN_URL from HOST, captures
 * that field's value at that moment. The storage folders come from getSDCARD_PATH, which reads
 * external storage when the class first loads, and SALT is produced once per process by
 * getCharAndNumr.
 */
package com.cmcc.healthcare.android.independence.app.http;

import android.os.Build;
import android.os.Environment;

import java.security.SecureRandom;
import java.util.Random;

public class StaticField {

	/**
	 * HOST and the other non-final bases can be reassigned at runtime, but any final URL already
	 * built from them keeps the value seen at class load.
	 */
	public static String HOST = "http://203.0.113.10:81";
	public static final String SITE = "http://203.0.113.10:81/portal";
	public static String SITE_CUSTOMS = "http://203.0.113.10:81/portal";
	public static String HOST_GUOWU = "http://portal.example/hjk";
	public static String HOST_HTML = "http://portal.example/static";

	/**
	 * Concatenated from HOST during class initialization, so reassigning HOST afterwards leaves
	 * this string unchanged; the session URLs below are written out in full instead of being built
	 * from HOST.
	 */
	public static final String LOGIN_URL = HOST + "/healthcare_service_restful/s/auth/verifyLogin";
	public static final String SESSIONDATA_URL = "http://203.0.113.10:81/healthcare_service_restful/s/auth/getSessionDataByTicketData";
	public static final String UPDATE_SESSIONDATA_URL = "http://203.0.113.10:81/user/getNewTicketData";
	public static final String GET_UID_URL = "http://203.0.113.10:81/healthcare_service_restful/s/auth/getUidBySessionData";

	public static final String LOGIN_URL_H5 = "http://203.0.113.10:81/healthcare_service_restful/s/auth/verifyLogin";

	/**
	 * These three take HOST_GUOWU as it stands when the class loads, joined to the /user paths.
	 */
	public static final String LOGIN_URL_GUOWU = HOST_GUOWU + "/user/verifyLogin";
	public static final String SESSIONDATA_URL_GUOWU = HOST_GUOWU + "/user/getSessionDataByTicketData";
	public static final String UPDATE_SESSIONDATA_URL_GUOWU = HOST_GUOWU + "/user/getNewTicketData";

	/**
	 * From here the endpoints carry no scheme or host, only a path starting with a slash, so they
	 * become full addresses only after being joined to a base.
	 */
	public static String REGISTER = "/user/y/register";
	public static String SEND_SMS_CODE_REG = "/user/y/smscode";
	public static String SEND_SMS_CODE = "/p/space/sendSmsCode.action";
	public static String GET_SMS_CODE = "/c/findPwd/sendSMSByMobile";
	public static String GET_EMAIL_CODE = "/c/findPwd/sendSMSByEmail";
	public static String GET_PHONE_CODE = "/c/findPwd/sendUnBindSMSByMobile";
	public static String UPDATE_NAME = "/c/findPwd/modifyUserNickname";
	public static String GET_EMAIL_VERIFY_CODE = "/c/findPwd/sendBindSMSByEmail";
	public static String DETERMINE_MODIFY_EMAIL ="/c/findPwd/bindEmail";
	public static String DETERMINE_MODIFY_MOBILE ="/c/findPwd/bindMobile";
	public static String VERIFY_CODE_IS_RIGHT ="/c/findPwd/verifyValidateCode";
	public static String VERIFY_USERUID = "/p/space/validateUserUid.action";
	public static String VERIFY_TELEPHONE = "/user/isRepeat";
	public static String REMIND_LIST = "/inform/listall";
	public static String REMIND_LIST1 = "/inform/readlist";
	public static String REMIND_LIST2 = "/inform/unreadlist";
	public static String UPDATE_READ_STATUS = "/inform/toread";
	public static String DELETE_REMIND_ITEM = "/inform/delete";
	public static String UNREAD_NUMBER = "/inform/unreadNum";
	public static String AD_PIC = "/app/banner";
	public static String APP_LIST_SECOND = "/app/list";
	public static String GET_BLOOD_PRESSURE = "/bloodpressure/pressurejsapi";
	public static String HOME_NES_LIST = "/info/list";
	public static String HOME_NES_CONTENT = "/info/find";
	public static String NEW_PWD = "/p/space/updatePwd";
	public static String SET_NEW_PWD = "/c/findPwd/resetPassword";
	public static String VALIDATE_UID_AND_TEL = "/p/space/validateUserUidAndTel.action";
	public static String VALIDATE_SMSCODE = "/p/space/validateResetSmsCode.action";
	public static String VALIDATE_GET_USER_INFO = "/common/y/request";

	public static String ACCESS_APPLY = "/p/space/submitApp.action";
	public static String APP_LIST = "/p/space/getAppList.action";
	public static String ARCHIVE_PROFILE = "/p/ehr/findEhrPersonalInfo.action";
	public static String ARCHIVE_PROFILE_NEW ="/user/gethealthinfo";
	public static String UPDATE_ARCHIVE_PROFILE = "/p/ehr/updateByUserUid.action";
	/**
	 * Holds the same path as UPDATE_ARCHIVE_PROFILE above.
	 */
	public static String UPDATE_USER_INFO = "/p/ehr/updateByUserUid.action";
	public static String UPDATE_USER_INFO_NEW = "/user/updatahealthinfo";
	public static String ARCHIVE_KEY_Indicator = "/p/ehr/getEhrIndicator.action";
	public static String ARCHIVE_HEALTH_LOG = "/p/ehr/getEhrHealthLog.action";
	public static String ARCHIVE_Analyze_Content = "/p/ehr/getEhrAnalyzeContent.action";
	public static String ARCHIVE_Statistical_Analyze_Data = "/p/ehr/getStatisticalAnalyzeData.action";
	public static String ARCHIVE_Statistical_Analyze_Data_ITEM = "/p/ehr/getStatisticalAnalyzeItemData.action";
	public static String ARCHIVE_Medical_History = "/p/ehr/getEhrMedicalHistoryByType.action";
	public static String ARCHIVE_ADD_Medical_History = "/p/ehr/addEhrMedicalHistory.action";
	public static String ARCHIVE_UPDATE_Medical_History = "/p/ehr/updateById.action";
	public static String ARCHIVE_DELETE_Medical_History = "/p/ehr/deleteById.action";
	public static String ARCHIVE_GET_Medical_History = "/p/ehr/getEhrMedicalHistory.action";
	public static String ARCHIVE_GET_Medical_History_UPDATE = "/p/ehr/updateEhrMedicalHistoryById.action";
	public static String PROFILE_INFO = "/p/space/getUserInfo.action";
	public static String PROFILE_INFO_GUOWU = "/personal/getUserInfoForApp";
	public static String EDIT_PROFILE = "/p/space/editUserInfo.action";
	public static String EDIT_PROFILE_GUOWU = "/personal/updateUserInfoForApp";
	public static String GET_DICT = "/p/space/initParamInfo.action";
	public static String NOTE_LIST = "/p/space/getMessageList.action";
	public static String UNREAD_NOTE_LIST = "/p/space/unreadMessage.action";
	public static String UPDATE_NOTE_STATUS = "/p/space/updateMsgStatus";
	public static String DELETE_NOTE = "/p/space/delNotification.action";
	public static String MODIFY_PASSWORD = "/p/space/updateMyPwd.action";
	public static String MODIFY_PASSWORD_GUOWU = "/personal/updateMyPwd";
	
	public static String MODIFY_ICON = "/p/space/uploadPhoto.action";
	public static String MODIFY_ICON_GUOWU = "/personal/uploadPhoto";
	
	public static String UPLOAD_FEEDBACK = "/p/space/comment.action";
	public static String FEEDBACK_TYPE = "/p/space/getFeedbackAllType.action";
	public static String FEEDBACK_LIST = "/p/space/getFeedBackList.action";
	public static String DELETE_FEEDBACK = "/p/space/deleteFeedBackById.action";
	public static String DEVICE_LIST = "/p/space/getDeviceListNew.action";
	public static String ADD_DEVICE = "/p/space/addDevice.action";
	public static String DELETE_DEVICE = "/p/space/deleteDevice.action";
	public static String DEVICE_TYPE = "/p/space/getDeviceType.action";
	public static String UPDATE_VERSION = "/p/space/getAllApps";
	/**
	 * Built once per process by getCharAndNumr(20) when the class initializes, so it is 20 random
	 * letters and digits that stay fixed until the process restarts and differ between runs.
	 */
	public static final String SALT = getCharAndNumr(20);
	public static final String LOGIN_STATUS = "Login";
	public static final String LOGIN_INVITATION_CODE = "InvitationCode";
	/**
	 * Three comma-separated boolean flags stored as one string.
	 */
	public static final String USERUID_NOTIFICATION_SETTINGS = "true,true,true";
	public static final String NOTIFICATION_SETTINGS_SX = "_push";
	/**
	 * Ten comma-separated entries, each set to 1.
	 */
	public static final String ACTIVITY_STATUS = "1,1,1,1,1,1,1,1,1,1";
	public static final String HOME_DATA = "HOME";

	public static final String MSG = "MSG";

	//客户端信息
	public static final String APP_KEY = "<APP_KEY>" ;
	public static final String INVOKE_KEY = "<INVOKE_KEY>" ;

	//吱糖吱压 appkey
	public static final String APP_KEY_BLOOD_SUGER = "<APP_KEY_BLOOD_SUGER>" ;
	public static final String APP_KEY_CHUNYU = "<APP_KEY_CHUNYU>" ;
	public static final String APP_KEY_NIANJIA = "<APP_KEY_NIANJIA>" ;
	public static final String APP_KEY_ANCE = "<APP_KEY_ANCE>" ;
	public static final String APP_KEY_XINDIANBAO = "<APP_KEY_XINDIANBAO>" ;
	public static final String APP_KEY_YIBAIFEN = "<APP_KEY_YIBAIFEN>" ;
	public static final String APP_KEY_YIZHONGYI = "<APP_KEY_YIZHONGYI>" ;
	public static final String APP_KEY_TANGGUANJIA = "<APP_KEY_TANGGUANJIA>" ;
	public static final String APP_KEY_AINIJIANKANG = "<APP_KEY_AINIJIANKANG>" ;

	//吱糖吱压 invoke key
	public static final String INVOKE_KEY_BLOOD_SUGER = "<INVOKE_KEY_BLOOD_SUGER>" ;

	//客户端升级标识
	public static final String HJK_VISION_UPDATE = "HJK";
	public static final String AHX_VISION_UPDATE = "AHX";
	public static final String TJT_VISION_UPDATE = "TJT";
	public static final String ADL_VISION_UPDATE = "ADL";
	//个人信息修改广播
	public static final String INTENT_ACCOUNT_INFO = "com.cmcc.jky.android.ACCOUNT";
	/**
	 * Action codes run from 1 to 4; the data-state codes below start at 0x11 so the two sets never
	 * overlap.
	 */
	public static final int LISTVIEW_ACTION_INIT = 1;
	public static final int LISTVIEW_ACTION_REFRESH = 2;
	public static final int LISTVIEW_ACTION_SCROLL = 3;
	public static final int LISTVIEW_ACTION_CHANGE_CATALOG = 4;

	/**
	 * Hex values 0x11 to 0x14, that is 17 to 20.
	 */
	public static final int LISTVIEW_DATA_MORE = 0x11;
	public static final int LISTVIEW_DATA_LOADING = 0x12;
	public static final int LISTVIEW_DATA_FULL = 0x13;
	public static final int LISTVIEW_DATA_EMPTY = 0x14;

	/**
	 * Each storage path here and further down calls getSDCARD_PATH again during class
	 * initialization, so external storage is queried once per path constant.
	 */
	public static final String APP_BASE_PATH = getSDCARD_PATH() + "/JkyAndroid/";
	public static final String DOWNLOAD_PATH = APP_BASE_PATH + "download/";
	public static final String LOG_PATH = APP_BASE_PATH + "log/";
	public static final String CACHE_PATH = APP_BASE_PATH + "temp/";

	/**
	 * A separate final copy of HOST's initial value, so it does not follow later changes to HOST.
	 */
	public static final String HOST_H5 = "http://203.0.113.10:81";
	
	
	/**
	 * Starts from the external storage directory path and appends /external_sd/ when either
	 * Build.DEVICE or Build.MANUFACTURER contains the fixed vendor name, which is a case-sensitive
	 * substring match. For example, on other devices a base of /storage/emulated/0 stays as it is,
	 * giving /storage/emulated/0/images/ for SDCARD_IMAGES_PATH.
	 */
	private static String getSDCARD_PATH() {
		String path = null;
		path = Environment.getExternalStorageDirectory().getPath();
		 if(Build.DEVICE.contains("Samsung") ||
		          Build.MANUFACTURER.contains("Samsung"))
		 {
		 	path += "/external_sd/";
		 }
		return path;
	}
	
	
	/**
	 * The base ends in a slash, so a file name can be appended directly.
	 */
	public static final String apkUrl = "http://apps.example/portal/pub/download_apk/";

	/**
	 * The base ends in a slash, so an icon name can be appended directly.
	 */
	public static final String deviceImgUrl = "http://portal.example/portal/pub/icon_device/";
	
	/**
	 * 图片存储的路径
	 */
	public final static String SDCARD_IMAGES_PATH = getSDCARD_PATH()
			+ "/images/";
	/**
	 * 应用下载存储的路径
	 */
	public final static String SDCARD_DOWNLOAD_PATH = getSDCARD_PATH()
			+ "/app/";
	/**
	 * 升级文件存储的路径
	 */
	public final static String SDCARD_UPDATE_PATH = getSDCARD_PATH()
			+ "/update/";
	
	
	
	/**
	 * 获取指定位数的字符及数字的随机字符串
	 * @param length 位数
	 */
	public static String getCharAndNumr(int length)  
	{  
	    // Builds the result by repeated string concatenation; a length of zero or less skips the
	    // loop and returns an empty string.
	    String val = "";  
	    // The SecureRandom is used through the plain Random type, so every nextInt call below
	    // draws from it.
	    Random random = new SecureRandom();  
	    //参数length，表示生成几位随机数 
	    for(int i = 0; i < length; i++)  
	    {  
	    	// A fair coin per position picks a letter or a digit; nextInt(2) already yields only 0
	    	// or 1, so the % 2 leaves the value unchanged.
	    	String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num"; //输出字母还是数字 
	        
	    	//字符串 
	        if( "char".equalsIgnoreCase(charOrNum) )  
	        {  
	            //大写或小写 
	    		int choice = random.nextInt(2) % 2 == 0 ? 65 : 97; 
	            // A base of 65 gives 'A' to 'Z' and 97 gives 'a' to 'z'; for instance, base 97
	            // with nextInt(26) returning 3 appends 'd'.
	            val += (char)(choice + random.nextInt(26));
	              
	        } 
	        //数字 
	        else if("num".equalsIgnoreCase(charOrNum) ) 
	        {
	            // Appends one decimal digit from 0 to 9.
	            val += String.valueOf(random.nextInt(10));
	        }  
	    }  
	    // For a positive length the string has exactly that many characters, each from A-Z, a-z or
	    // 0-9.
	    return val;  
	}
}
