/*
 * Stores app settings as key/value properties in a file named config inside the app-private
 * directory config. It also supplies regular expressions for checking user input, fixed preference
 * keys and two app-name maps. One shared instance is created lazily by getAppConfig and keeps the
 * first Context it is given. Every read reopens and parses the whole file. Every write reads the
 * file, changes the loaded copy and rewrites it, so the file is the only state kept between calls.
 * Failed reads give empty properties instead of exceptions.
 */
package com.cmcc.healthcare.android.independence.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.cmcc.healthcare.android.independence.app.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AppConfig {
	/** 配置文件及其目录的名称*/
	private static final String APP_CONFIG = "config";
	public static final int REQUEST_CODE = 100;
	public static final int RESULT_CODE = 110;
	public static final String INSTALL_NEED_REFRESH = "INSTALL_NEED_REFRESH";
	public static final String INTENT_ACCOUNT_INFO = "com.cmcc.jky.android.ACCOUNT";
	public static final String TICKET_DATA_TIME = "TICKET_DATA_TIME";


	/** ueserUid 正则*/
	public static final String REGEX_USERUID ="^[a-zA-Z][a-zA-Z0-9_]{5,11}$";//6~12位数字字母下划线
	/** 邮箱 正则*/
	public static final String REGEX_EMAIL ="^[a-z0-9]+([._\\-]*[a-z0-9])*@([a-z0-9](?:[-a-z0-9]*[a-z0-9])?\\.){1,63}[a-z0-9]+$";// 正则表达式 邮箱
	/**
	 * Eleven digits starting with 13 to 19.
	 */
	public static final String REGEX_PHONE = "^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}$";// 正则表达式 cellphone
	/**
	 * Allows CJK ideographs, Latin letters, the bullet sign, underscore, digits and whitespace, up
	 * to 18 characters; because the minimum is zero, an empty string also matches.
	 */
	public static final String REGEX_UNAME = 	"^[\\u4e00-\\u9fa5a-zA-Z•_0-9\\s]{0,18}$";//正则表达式 username
	/**
	 * The lookaheads reject a password made only of letters, only of digits or only of symbols and
	 * underscores; otherwise 6 to 18 non-whitespace characters are needed, so abc123 passes and
	 * abcdef fails.
	 */
	public static final String REGEX_PWD = 	"^(?![A-Za-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,18}$";//正则表达式 password 6<=length<=18
	
	/** PHR正则*/
	public static final String REGEX_CONTACT_PERSON ="^[\\u4e00-\\u9fa5a-zA-Z•\\s]{0,20}$";//正则表达式 联系人姓名
	public static final String REGEX_CONTACT_PHONE = "^[0-9-+\\s]{0,20}$";//正则表达式 联系人电话
	public static final String REGEX_ADRESS = "^[\\u4e00-\\u9fa5a-zA-Z,，0-9.\\s]{0,50}$";//正则表达式 地址
	public static final String REGEX_BORN = "^[\\u4e00-\\u9fa5a-zA-Z,，0-9.\\s]{0,20}$";//正则表达式 出生地
	
	// 隐私登陆
	public static final String LOGIN_PWD = "mUserPwd";
	
	// 用户名
	public static final String LOGIN_USERNAME = "USER_NAME";
	
	public static final String TEMP_TWEET_IMAGE = "temp_tweet_image";
	
	public static final String TICKET_DATA = "TICKET_DATA";

	// 需要加密的密码
	public static final String LOGIN_ENCRYPT_PWD = "REMEMBER_PWD";
	
	public static final String LOGIN_IS_LOGOUT = "isLogout";
	
	public static final String SAVE_IMAGE_PATH = "save_image_path";
	
	public static final String LOGIN_CHECK_REMEMBER = "REMEMBER_PWD";
	public static final String LOGIN_CHECK_AOTULOGIN = "AUTO_ISCHECK";

	private Context mContext;
	private static AppConfig appConfig;
	
	/**
	 * The private constructor fills these static maps, so they stay empty until getAppConfig first
	 * runs; each key is an app display name, mapped to its package here and to its start activity
	 * in the second map.
	 */
	public static Map<String, String> appNamePackageMap = new HashMap<String, String>();
	public static Map<String, String> appNameStartActivityMap = new HashMap<String, String>();

	public static final String CONF_LOAD_IMAGE = "perf_loadimage";
	public static final String CONF_SCROLL = "perf_scroll";
	public static final String CONF_VOICE = "perf_voice";
	public static final String CONF_CHECKUP = "perf_checkup";
	public static final String CONF_HTTPS_LOGIN = "perf_httpslogin";

	public static final String CONF_COOKIE = "cookie";
	public static final String CONF_ACCESSTOKEN = "accessToken";
	public static final String CONF_ACCESSSECRET = "accessSecret";
	public static final String CONF_EXPIRESIN = "expiresIn";
	public static final String CONF_APP_UNIQUEID = "APP_UNIQUEID";

	/** APP 请求服务器的HEADER标示*/
	public static final String REQUEST_HEADER_APPNAME = "JKY";
	public static final String TEMP_TWEET = "temp_tweet";
	public static final String TEMP_COMMENT = "temp_comment";
	public static final String TEMP_POST_CATALOG = "temp_post_catalog";
	public static final String TEMP_POST_CONTENT = "temp_post_content";
	public static final String TEMP_POST_TITLE = "temp_post_title";
	public static final String TEMP_MESSAGE = "temp_message";
	/** MHP-同盟门户聚合URL */
	public static final String STATISTIC_URL = "http://portal.example/portal/page/chart/charts.htm";

	/**
	 * Evaluated once at class load: the external storage root plus a fixed folder name, ending
	 * with a separator.
	 */
	@SuppressLint("NewApi")
	public static final String  DEFAULT_SAVE_IMAGE_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "OSChina"
			+ File.separator;


	/**
	 * The first call creates the instance and keeps its Context; later calls return that same
	 * instance whatever context they pass.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig(context);
		}
		return appConfig;
	}

	private AppConfig(Context context) {
		mContext = context;
		appNamePackageMap.put("爱动力", "ixrator.mhealth.portal.sports");
		appNamePackageMap.put("体检通", "cn.pocdoc.exam.hide");
		appNamePackageMap.put("爱护心", "ixrator.mhealth.portal.hospital");

		appNameStartActivityMap.put("爱动力", "ixrator.mhealth.portal.sports.activity.PreLoadActivity");
		appNameStartActivityMap.put("体检通", "cn.pocdoc.exam.hide.activitys.WelcomeActivity");
		appNameStartActivityMap.put("爱护心", "ixrator.mhealth.portal.hospital.activity.Splash");

	}

	public static final String PREF_KEY_SHOW_INTRO = "com.cmcc.healthcare.android.independence.app.show_intro";
	public static final String PREF_KEY_SHOW_INTRO_HOME = "com.cmcc.healthcare.android.independence.app.show_intro_home";
	public static final String PREF_KEY_SHOW_INTRO_ME = "com.cmcc.healthcare.android.independence.app.show_intro_me";


	public String getCookie() {
		return get(CONF_COOKIE);
	}
	public void setAccessToken(String mAccessToken) {
		set(CONF_ACCESSTOKEN, mAccessToken);
	}
	public String getAccessToken() {
		return get(CONF_ACCESSTOKEN);
	}
	public void setAccessSecret(String accessSecret) {
		set(CONF_ACCESSSECRET, accessSecret);
	}
	public String getAccessSecret() {
		return get(CONF_ACCESSSECRET);
	}
	public void setExpiresIn(long expiresIn) {
		set(CONF_EXPIRESIN, String.valueOf(expiresIn));
	}
	public long getExpiresIn() {
		return StringUtils.toLong(get(CONF_EXPIRESIN));
	}
	/**
	 * Returns null when the key is absent; props itself is never null, because get() always
	 * returns a Properties object.
	 */
	public String get(String key) {
		Properties props = get();
		return (props != null) ? props.getProperty(key) : null;
	}
	/**
	 * Loads the config file on each call; if the directory, the file or the parse fails, the
	 * exception is swallowed and a possibly empty Properties is returned.
	 */
	public Properties get(){
		FileInputStream fis = null;
		Properties props = new Properties();
		try{
			// 读取应用私有目录config下的config文件
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);

			props.load(fis);
		}catch(Exception e){
		}
		finally{
			// fis stays null when the file could not be opened; the exception close then raises is
			// caught and ignored.
			try{
				fis.close();
			}catch(Exception e){}
		}
		return props;
	}
	/**
	 * Overwrites the whole file with p; errors are printed, not thrown, so callers cannot tell
	 * that a write failed.
	 */
	private void setProps(Properties p) {
    	FileOutputStream fos = null;
        try {
            // 把config建在应用私有目录
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            File conf = new File(dirConf, APP_CONFIG);
            fos = new FileOutputStream(conf);

            p.store(fos, null);
            fos.flush();
	    }catch(Exception e) {
                e.printStackTrace();
	    } finally {
            try { fos.close(); } catch(Exception e) {}
        }
	}
	/**
	 * Merges ps into the current file contents, so stored keys missing from ps are kept.
	 */
	public void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}
	public void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}
	/**
	 * Removing keys that are absent changes nothing, yet the file is still rewritten.
	 */
	public void remove(String... key) {
		Properties props = get();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}
}
