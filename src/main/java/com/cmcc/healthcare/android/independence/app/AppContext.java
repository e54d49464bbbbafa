/*
 * Application subclass that acts as the app-wide hub for shared state and server access. It sets
 * up crash handling, folders, image loading and push at startup, and keeps the logged-in user's
 * fields and a static Context for code that has no Activity. Each API method fills RequestParams
 * and passes them to one of two private senders. requestOneTime always posts and reports through
 * IResult. requestWithCache first serves a stored reply from the in-memory caches or a private
 * file, and posts only when there is none or a refresh is asked for. Every success saves the reply
 * to a file, puts it in the hard cache, and lets evicted entries fall into a soft-reference cache.
 */
package com.cmcc.healthcare.android.independence.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import ixrator.mhealth.portal.sports.basic.MapApplication;

import cn.jpush.android.api.JPushInterface;

import com.cmcc.healthcare.android.independence.app.db.Sql_Lite;
import com.cmcc.healthcare.android.independence.app.entity.MyDevice;
import com.cmcc.healthcare.android.independence.app.http.AsyncHttpUtil;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.utils.AppInfoQuery;
import com.cmcc.healthcare.android.independence.app.utils.AppUtils;
import com.cmcc.healthcare.android.independence.app.utils.BitmapManager;
import com.cmcc.healthcare.android.independence.app.utils.CrashHandler;
import com.cmcc.healthcare.android.independence.app.utils.DownloadHandler;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;
import com.cmcc.healthcare.android.independence.app.utils.LogcatHelper;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independences.R;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序的上下文数据
 */
public class AppContext extends MapApplication {

	/**
	 * Set in init to the application context. showToast, getPictureDir and checkUpdateCMCC read
	 * it, so they must not run before onCreate has called init.
	 */
	public static Context context;
	/**
	 * Capacity handed to the LruCache. Its sizeOf counts the keys of each JSONObject, so this
	 * limit is a total number of JSON keys, not bytes.
	 */
	private final int hardCachedSize = 1024 * 1024 * 8;// 硬引用缓存容量

	/**
	 * Largest number of entries the soft cache keeps. Its removeEldestEntry drops the least
	 * recently accessed entry once a put makes the size 41.
	 */
	private static final int SOFT_CACHE_CAPACITY = 40;// 软引用缓存容量
	/**
	 * Second-level store for values the hard cache has given up. Values are held through
	 * SoftReference, so the GC may clear them, and getCache removes a key whose referent is gone.
	 */
	private static LinkedHashMap<String, SoftReference<Object>> sSoftObjectCache = null;// 软引用缓冲区

	/**
	 * First-level cache of JSON replies keyed by the request's cache key. Every value put here
	 * must be a JSONObject, because sizeOf casts to it.
	 */
	private LruCache<String, Object> sHardObjectCache = null;
	/**
	 * Return codes of getNetworkType, where 0 means no active network. These values are the ones
	 * the method returns.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;
	public static final int PAGE_SIZE = 20;// 默认分页大小
	/**
	 * 60 * 60000 = 3,600,000 ms, so isCacheDataFailure treats a cache file as expired once it is
	 * more than one hour old.
	 */
	private static final int CACHE_TIME = 60 * 60000;// 缓存失效时间

	/**
	 * One Toast is shared by all showToast calls, so a new message replaces the text of the
	 * current one instead of queueing behind it.
	 */
	private static Toast mToast;

	/**
	 * Filled by checkUpdate from the server reply and the installed version. They start empty
	 * until that callback runs.
	 */
	public String oldVersion = "", newVersion = "";
	/**
	 * Set only by checkUpdate's callback after comparing the three version parts, and read through
	 * isNeedUpdate.
	 */
	public boolean isNeedUpdate;
	public boolean userLoginStatus = false;
	/**
	 * File name from the server's softwareFile field, recorded by checkUpdate.
	 */
	public String apkFileName;
	/** 当前登陆账号的用户id */
	private String userId;

	/** 当前登陆账号的用户内部唯一标示 */
	private String userUid = "";
	/** 用户头像 **/
	private String userPic;
	/** 用户手机号 **/
	private String userTel;
	/** 用户昵称 **/
	private String userNick;

	/** 用户名 **/
	private String userName;

	private String customerNumber;
	/**
	 * Both refresh flags start true and are only stored and returned here. Other screens decide
	 * what they mean.
	 */
	private boolean meIsRefresh = true;
	private boolean homeIsRefresh = true;

	/**
	 * Public mutable map that any caller can read or replace. setSessionDataMap swaps the whole
	 * instance rather than copying entries.
	 */
	public Map<String, String> sessionDataMap = new HashMap<String, String>();

	/**
	 * Built in init from defaultBitmap, so it is null until init has run.
	 */
	public BitmapManager bitmapManager;
	public Bitmap defaultBitmap;
	public SharedPreferences preferences;
	/**
	 * Obtained in init from AppConfig.getAppConfig(this).
	 */
	public AppConfig appConfig;
	private Sql_Lite sql_lite;
	private DbUtils dbUtils;
	public DbUtils getDbUtils() {
		return dbUtils;
	}
	public void setDbUtils(DbUtils dbUtils) {
		this.dbUtils = dbUtils;
	}
	private DbUtils.DaoConfig config;
	/**
	 * Shared async HTTP client that every request in this class posts through. It is assigned in
	 * init, so no request method may run before init.
	 */
	AsyncHttpUtil httpUtil;

	@Override
	public void onCreate() {
		// Runs once per process. The crash handler is installed first, then shared state, then
		// logging, image loading and push.
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance(); 
		crashHandler.init(getApplicationContext());

		// init must come before initImageLoader, because getPictureDir falls back to the static
		// context when no SD card is mounted, and init is what sets that field.
		this.init();
		LogcatHelper.getInstance(this).start();
		initImageLoader(getApplicationContext());
		// Push logging is switched on here, and JPush is then initialised with this Application.
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
	}

	public void init() {
		// Sets up every shared field in dependency order. The HTTP client and both caches must
		// exist before the two dictionary requests at the end, since those go through
		// requestWithCache and getCache.
		appConfig = AppConfig.getAppConfig(this);
		// Stored in a static so static helpers and other classes can reach an application Context
		// without holding an Activity.
		context = getApplicationContext();

		// Default SharedPreferences for the application.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// 初始化网络请求
		httpUtil = AsyncHttpUtil.getInstance(this);

		// Decoded once and shared as the placeholder image that BitmapManager uses.
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_app);
		bitmapManager = new BitmapManager(defaultBitmap);

        // Each folder is created only when external storage is mounted. Otherwise createDir shows
        // a toast for each call, so an unmounted card shows it four times.
        this.createDir(StaticField.APP_BASE_PATH);
		this.createDir(StaticField.DOWNLOAD_PATH);
		this.createDir(StaticField.LOG_PATH);
		this.createDir(StaticField.CACHE_PATH);

		// The third constructor argument true makes the map keep access order, so get moves a key
		// to the end and the eldest entry is the least recently used one.
		sSoftObjectCache = new LinkedHashMap<String, SoftReference<Object>>(
				SOFT_CACHE_CAPACITY, 0.75f, true) {

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, SoftReference<Object>> eldest) {
				// The check runs after each insert. With capacity 40, the 41st distinct key
				// triggers removal of the oldest-accessed entry.
				if (size() > SOFT_CACHE_CAPACITY) {
					LogUtil.v("Soft Reference limit , purge one");
					return true;
				}
				return false;
			}

			@Override
			public SoftReference<Object> put(String key,
					SoftReference<Object> value) {
				return super.put(key, value);
			}
		};

		// The LruCache measures entries with sizeOf below, so a value with 12 keys uses 12 units
		// of the hardCachedSize budget.
		sHardObjectCache = new LruCache<String, Object>(hardCachedSize) {
			@Override
			public int sizeOf(String key, Object value) {
				// Any value that is not a JSONObject fails here with a ClassCastException.
				// putCache callers in this class only pass JSONObject replies.
				return ((JSONObject) value).length();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Object oldValue, Object newValue) {
				// LruCache calls this both on eviction and when put replaces or remove drops a
				// key. In every case the old value is moved into the soft cache instead of being
				// lost.
				LogUtil.v("hard cache is full , push to soft cache");
				sSoftObjectCache.put(key, new SoftReference<Object>(oldValue));
			}
		};

		// Both calls pass refresh = true, so whenever the network is up they fetch the
		// dictionaries at start-up. Their callbacks do nothing; the point is the side effect of
		// requestWithCache storing the replies in file and memory for later screens.
		getDeviceDictList(true);
		getFeedbackDictList(true);
	}

    /**
     * Creates the folder and any missing parents only when external storage is mounted. An
     * existing folder is left as it is, and the result of mkdirs is not checked.
     */
    void createDir(String path){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(path);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
                    Toast.LENGTH_SHORT).show();
            return;
        }
    }
	/**
	 * 将对象加入到缓存中
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean putCache(String key, Object value) {
		// Returns false and stores nothing for a null value. Otherwise the value replaces any
		// previous entry under the same key, which pushes the old one into the soft cache through
		// entryRemoved.
		boolean result = false;
		if (value != null) {
			// The hard cache is locked on its own monitor. getCache takes the same lock, so reads
			// and writes from HTTP callback threads do not interleave.
			synchronized (sHardObjectCache) {
				sHardObjectCache.put(key, value);
				result = true;
			}
		}
		return result;
	}

	/**
	 * 从缓存中获取数据
	 * 
	 * @param key
	 * @return
	 */
	public Object getCache(String key) {
		// Looks in the hard cache, then the soft cache, and returns null when both miss. A soft
		// hit is not promoted back into the hard cache.
		Object value;
		synchronized (sHardObjectCache) {
			// 先从硬引用缓存中获取
			value = sHardObjectCache.get(key);
			if (value != null) {
				return value;
			}
		}
		// The soft map is locked separately, after the hard-cache lock has been released, so the
		// two locks are never held together.
		synchronized (sSoftObjectCache) {
			// 如果硬引用缓存中找不到，到软引用缓存中找
			SoftReference<Object> softObjRef = sSoftObjectCache.get(key);
			if (softObjRef != null) {
				// A SoftReference may have been cleared by the GC even though its key is still in
				// the map, so the referent is checked before use.
				value = softObjRef.get();
				if (value != null) {
					return value;
				} else {
					// 如果软引用也被回收了，将键值移除缓存
					LogUtil.v("soft reference 已经被回收");
					// Dropping a cleared entry means the next lookup for this key misses at once
					// instead of checking an empty reference again.
					sSoftObjectCache.remove(key);
				}
			}
		}

		return null;
	}

	/** 图片加载第三方 universal */

	public static void initImageLoader(Context context) {
		// getPictureDir must resolve here, so the static context must already be set whenever no
		// SD card is mounted.
		File file = new File(AppContext.getPictureDir());
		// Loader threads run at NORM_PRIORITY - 2 = 3, below the UI thread. The memory cache is 2
		// MB, the disk size hint is 50 MB with 1000 files, and LIFO means the most recently
		// requested image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(1000).defaultDisplayImageOptions(getDefaultImageLoaderOptions())
				.diskCache(new UnlimitedDiscCache(file))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// ImageLoader is a process-wide singleton, so this init configures it for every screen.
		ImageLoader.getInstance().init(config);
	}
	
	/** 默认的 universal imageloader 配置 */
	private static DisplayImageOptions defaultDisplayImageOptions = null;

	/**
	 * Lazily builds the options once and returns the same instance after that. Images get 5-pixel
	 * rounded corners, ARGB_8888 bitmaps, and both memory and disk caching.
	 */
	public static DisplayImageOptions getDefaultImageLoaderOptions() {
		if (defaultDisplayImageOptions == null) {
			defaultDisplayImageOptions = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(5))
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.build();
		}
		return defaultDisplayImageOptions;
	}

	// 获取照相取得照片存储的目录
	public static String getPictureDir() {
		// Picks external storage when mounted and the app's private files folder otherwise, then
		// appends the fixed subfolder. For example, with an external root R the result is
		// R/JkyAndroid/imageCache/ with a trailing separator.
		StringBuffer sb = new StringBuffer();
		if (hasSdcard()) {
			sb.append(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		} else {
			// This branch reads the static context, so it depends on init having run.
			sb.append(context.getFilesDir());
		}
		sb.append(File.separator).append("JkyAndroid/imageCache")
				.append(File.separator);

		return sb.toString();
	}

	/**
	 * Mounted means readable and writable external storage. Read-only or removed media give false.
	 */
	public static boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 用户登录
	 * 
	 * @param loginName
	 *            注册名
	 * @param loginPwd
	 *            密码
	 */
	public void loginDoLogin(String loginName, String loginPwd,
			IResult hanlder, boolean isRefresh) throws Exception {
		// Login sends the fixed app credentials, the user's name and password and the shared salt.
		// requestOneTime is used, so results are never cached; isRefresh has no effect.
		LogUtil.d("loginName:" + loginName + " url:"
				+ URLs.URL_LOGIN_DOLOGIN);

		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("loginName", loginName);
		params.put("loginPwd", loginPwd);
		params.put("salt", StaticField.SALT);

		// With no network the handler gets no callback at all, only a toast, so the caller must
		// not wait on a reply.
		requestOneTime(params, URLs.URL_LOGIN_DOLOGIN, hanlder);
	}
	
	/**
	 * 登陆成功后的通知
	 */
	public void loginSuccess(String userUid, IResult hanlder, boolean isRefresh) throws Exception {

		// Reports a finished login for userUid with the platform marked as android.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");

		params.put("userUid",userUid);
		params.put("apkType","android");
		requestOneTime(params, URLs.LOGIN_SUCCESS, hanlder);
	}

	/**
	 * 用户登录 国务院
	 * 
	 * @param loginName
	 *            注册名
	 * @param loginPwd
	 *            密码
	 */
	public void loginDoLogin_H5(String loginName, String loginPwd,
			IResult hanlder, boolean isRefresh) throws Exception {

		// Same credentials as loginDoLogin, plus channel data: channel dict "2", the app version
		// and the device IP, all sent to the second login endpoint.
		LogUtil.d("loginName:" + loginName
				+ " url:http://203.0.113.10:81/healthcare_service_restful/s/auth/verifyLogin");

		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("loginName", loginName);
		params.put("loginPwd", loginPwd);
		params.put("salt", StaticField.SALT);
		params.put("operateChannelDict", "2");
		// The static context holds getApplicationContext(), which is this AppContext instance, so
		// the cast succeeds once init has run.
		params.put("operateChannelVersion",
				AppUtils.currentVersion((AppContext) context));
		params.put("operateIp", AppUtils.getPhoneIpAddress());
		Log.d("operateChannelVersion", "operateChannelVersion"
				+ AppUtils.currentVersion((AppContext) context));
		Log.d("operateIp", "operateIp" + AppUtils.getPhoneIpAddress());
		requestOneTime(params, URLs.URL_LOGIN_DOLOGIN_GUOWU, hanlder);
	}
	
	/* 获取未读消息数目 */
	public void unreadNum(String userUid, IResult hanlder, boolean isRefresh) throws Exception {
		// Sends only the userUid, without the app credentials that most other requests carry.
		RequestParams params = new RequestParams();
		params.put("userUid", userUid);
		requestOneTime(params, URLs.UNREAD_NUMBER, hanlder);
	}

	/* 根据ticketData获取sessionData */
	public void getSessionDataByTicketData(String remoteAppKey, String ticketData, IResult hanlder,boolean isRefresh) throws Exception {
		LogUtil.d("remoteAppKey:" + remoteAppKey
				+ " url:http://203.0.113.10:81/healthcare_service_restful/s/auth/getSessionDataByTicketData");
		// Exchanges a ticket from another app, identified by remoteAppKey, for session data,
		// adding the same channel, version and IP fields as the second login.
		RequestParams params = new RequestParams();

		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("remoteAppKey", remoteAppKey);
		params.put("ticketData", ticketData);
		params.put("operateChannelDict", "2");
		params.put("operateChannelVersion",
				AppUtils.currentVersion((AppContext) context));
		params.put("operateIp", AppUtils.getPhoneIpAddress());
		Log.d("operateChannelVersion", "operateChannelVersion"
				+ AppUtils.currentVersion((AppContext) context));
		Log.d("operateIp", "operateIp" + AppUtils.getPhoneIpAddress());
		requestOneTime(params, URLs.URL_GET_SESSIONDATA_GUOWU, hanlder);
	}

	/*
	 * 获取新的ticketData
	 */
	public void getNewTicketData(String ticketData, IResult hanlder,
			boolean isRefresh) throws Exception {
		LogUtil.d("ticketData:" + ticketData
				+ " url:http://203.0.113.10:81/healthcare_service_restful/s/auth/getSessionDataByTicketData");
		// Sends only the credentials and the current ticket to the session update endpoint.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("ticketData", ticketData);
		requestOneTime(params, URLs.URL_UPDATE_SESSIONDATA_GUOWU, hanlder);
	}

	/* 根据sessionData查询UID */
	public void getUidBySessionData(String remoteAppKey, String sessionData,
			IResult hanlder, boolean isRefresh) throws Exception {
		// Uses a different credential pair from the rest of the class and a fixed literal URL
		// instead of a URLs constant.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_PORTAL_APP_KEY");
		params.put("invokeKey", "YOUR_PORTAL_INVOKE_KEY");
		params.put("remoteAppKey", remoteAppKey);
		params.put("sessionData", sessionData);
		requestOneTime(params, "http://203.0.113.10:81/healthcare_service_restful/s/auth/getUidBySessionData",
				hanlder);
	}

	/* 注册-检查用户名 */
	public void registerCheckUserName(String loginName, IResult hanlder,
			boolean isRefresh) throws Exception {
		// The loginName argument is sent under the userUid parameter name.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", loginName);
		requestOneTime(params, URLs.URL_REGISTER_CHECKUSERNAME, hanlder);
	}

	/* 验证号码是否存在 */
	public void verifyTel(String phone, IResult hanlder, boolean isRefresh)
			throws Exception {
		// Sends the number as mobile to ask the server whether it is already registered.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("mobile", phone);
		requestOneTime(params, URLs.VERIFY_TELEPHONE, hanlder);
	}

	/* 注册-发送短信 */
	public void registerSendSMS(String phone, IResult hanlder, boolean isRefresh)
			throws Exception {
		// Asks the server to send a registration SMS code to the given number.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("mobile", phone);
		requestOneTime(params, URLs.URL_REGISTER_SENDSMS, hanlder);
	}

	/* 注册-确认提交 */
	public void registerSubmit(String phone, String pwd, String code,
			String inviteCode, IResult hanlder, boolean isRefresh)
			throws Exception {
		// Fixed channel code sent with every registration made through this method.
		String channelCode = "wandoujia";// 渠道标识
		// Full registration with invitation code. registerSubmitNo posts to the same URL with the
		// same fields except invitationCode.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("channelCode", channelCode);
		params.put("mobile", phone);
		params.put("password", pwd);
		params.put("validateCode", code);
		params.put("invitationCode", inviteCode);
		params.put("operateChannelDict", "2");
		params.put("operateChannelVersion",
				AppUtils.currentVersion((AppContext) context));
		params.put("operateIp", AppUtils.getPhoneIpAddress());
		requestOneTime(params, URLs.URL_REGISTER_SUBMIT, hanlder);
	}

	/* 注册-确认提交,无邀请码 */
	public void registerSubmitNo(String phone, String pwd, String code,
			IResult hanlder, boolean isRefresh) throws Exception {
		// Same as registerSubmit without the invitation code; the server receives no
		// invitationCode field at all.
		String channelCode = "wandoujia";// 渠道标识
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("channelCode", channelCode);
		params.put("mobile", phone);
		params.put("password", pwd);
		params.put("validateCode", code);
		params.put("operateChannelDict", "2");
		params.put("operateChannelVersion",
				AppUtils.currentVersion((AppContext) context));
		params.put("operateIp", AppUtils.getPhoneIpAddress());
		requestOneTime(params, URLs.URL_REGISTER_SUBMIT, hanlder);
	}

	/* 注册-确认提交,帐号名 */
	public void registerSubmitName(String userUid, String pwd, String phone,
			String code, IResult hanlder) throws Exception {
		// Name-based registration that sends userUid, password, phone and SMS code to the separate
		// registration endpoint.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", userUid);
		params.put("userPwd", pwd);
		params.put("userTelephone", phone);
		params.put("smsCode", code);
		requestOneTime(params, URLs.URL_REGISTER_SUBMIT_H5, hanlder);
	}

	/* 修改密码页面-验证用户名和手机号 */
	public void loginCheckUserNameAndPhone(String userName, String phone,
			IResult hanlder, boolean isRefresh) throws Exception {
		// First step of the password change flow: the server checks that the user name and phone
		// number belong together.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", userName);
		params.put("userTelephone", phone);
		requestOneTime(params, URLs.URL_LOGIN_CHECKUSERNAMEANDPHONE, hanlder);
	}

	/* 根据关键字查询账号信息 */
	public void loginCheckGetUserInfo(String keyword, IResult hanlder,
			boolean isRefresh) throws Exception {
		RequestParams params = new RequestParams();
		params.put("url", "s/userService/getAccountInfoByKeyword");
		// Builds the inner params as a hand-made JSON-like string. For keyword abc the value is
		// {keyword:"abc"}, with the key unquoted and the keyword placed between quotes as given.
		params.put("params", "{keyword:" + "\"" + keyword + "\"" + "}");
		requestOneTime(params, URLs.URL_LOGIN_CHECKGETUSERINFO, hanlder);
	}

	// ====================================="忘记密码" API request==========================================
	/* 忘记密码页面-发送短信 */
	public void getPwdSendSMS(String phone, IResult hanlder)
			throws Exception {
		// Unlike the login requests, the forgot-password requests below send no app credentials,
		// only the contact field.
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		requestOneTime(params, URLs.URL_GET_SENDSMS, hanlder);
	}
	
	/* 忘记密码页面-发送邮箱 */
	public void getPwdSendEmail(String email, IResult hanlder) throws Exception {
		// Sends only the email address to the mail endpoint.
		RequestParams params = new RequestParams();
		params.put("email", email);
		requestOneTime(params, URLs.URL_GET_SENDEMAIL, hanlder);
	}
	
	/* 发送验证邮箱链接或验证码 */
	public void getSendEmail(String userUid, String userEmail,
			IResult hanlder)
			throws Exception {
		// Asks for a verification link or code to be sent to userEmail for this user.
		RequestParams params = new RequestParams();
		params.put("userUid", userUid);
		params.put("userEmail", userEmail);
		requestOneTime(params, URLs.URL_GET_VERIFY_COSDE, hanlder);
	}
	/* 确认修改邮箱 */
	public void modifyEmail(String userUid, String userEmail, String code, String verifyCode,
			IResult hanlder)
			throws Exception {
		// code and verifyCode go under different names, code and validateCode, matching
		// verifyCodeIsRight.
		RequestParams params = new RequestParams();
		params.put("userUid", userUid);
		params.put("userEmail", userEmail);
		params.put("code", code);
		params.put("validateCode", verifyCode);
		requestOneTime(params, URLs.URL_DETERMINE_MODIFY_EMAIL, hanlder);
	}
	/* 确认修改手机 */
	public void modifyMobile(String userUid, String userMobile, String code,
			IResult hanlder)
			throws Exception {
		// Confirms a new mobile number with the code the user received.
		RequestParams params = new RequestParams();
		params.put("userUid", userUid);
		params.put("userMobile", userMobile);
		params.put("code", code);
		requestOneTime(params, URLs.URL_DETERMINE_MODIFY_MOBILE, hanlder);
	}
	/* 发送验证码 */
	public void getSMSCode(String userMobile,
			IResult hanlder)
			throws Exception {
		// Requests an SMS code for userMobile without sending a user id.
		RequestParams params = new RequestParams();
		params.put("userMobile", userMobile);
		requestOneTime(params, URLs.URL_GET_SMS_CODE, hanlder);
	}
	/* 修改昵称 */
	public void updateNickname(String nickname, String userUid,
			IResult hanlder)
			throws Exception {
		// Updates the nickname for userUid.
		RequestParams params = new RequestParams();
		params.put("nickname", nickname);
		params.put("userUid", userUid);
		requestOneTime(params, URLs.URL_UPDATE_NAME, hanlder);
	}
	/* 校验验证码是否正确 */
	public void verifyCodeIsRight(String code, String verifyCode,
			IResult hanlder)
			throws Exception {
		// Checks a code pair on the server; the arguments are sent in the order validateCode, then
		// code.
		RequestParams params = new RequestParams();
		params.put("validateCode", verifyCode);
		params.put("code", code);
		requestOneTime(params, URLs.URL_VERIFY_CODE_RIGHT, hanlder);
	}
	

	/* 修改密码页面-验证用户名和短信验证码 */
	public void loginFindPWD(String userName, String code, String phone,
			IResult hanlder, boolean isRefresh) throws Exception {
		// Sends the user name as userUid together with the SMS code and phone.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", userName);
		params.put("smsCode", code);
		params.put("userTelephone", phone);
		requestOneTime(params, URLs.URL_LOGIN_FINDPWD, hanlder);
	}

	/* 忘记密码页面-发送短信 */
	public void findPwdSendSMS(String phone, IResult hanlder, boolean isRefresh) throws Exception {
		// Sends the phone as userTelephone, unlike getPwdSendSMS, which uses mobile.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userTelephone", phone);
		requestOneTime(params, URLs.URL_FINDPWD_SENDSMS, hanlder);
	}
	
	/* 更新密码页面-验证用户名和短信验证码 */
	public void loginFindPWDSubmitNewPWD(String userName, String pwd, String smsCode,
			String phone, IResult hanlder, boolean isRefresh)
			throws Exception {
		// Final step of the SMS reset flow: name, new password, SMS code and phone are posted
		// together.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", userName);
		params.put("userPwd", pwd);
		params.put("smsCode", smsCode);
		params.put("userTelephone", phone);
		requestOneTime(params, URLs.URL_LOGIN_SUBMIT_NEWPWD, hanlder);
	}

	/* 更新密码页面-设置新密码 */
	public void resetPwdSetNewPWD(String phoneNumber, String password,
			String code, IResult hanlder, boolean isRefresh) throws Exception {
		// Phone-based reset. resetPwdSetNewPWDEmail posts to the same URL with userEmail instead
		// of phoneNumber.
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		params.put("password", password);
		params.put("code", code);
		requestOneTime(params, URLs.URL_LOGIN_SUBMIT_SETNEWPWD, hanlder);
	}

	/* email更新密码页面-设置新密码 */
	public void resetPwdSetNewPWDEmail(String userEmail, String password,
			String code, IResult hanlder, boolean isRefresh) throws Exception {
		// Email-based reset; only the identifying field differs from the phone version.
		RequestParams params = new RequestParams();
		params.put("userEmail", userEmail);
		params.put("password", password);
		params.put("code", code);
		requestOneTime(params, URLs.URL_LOGIN_SUBMIT_SETNEWPWD, hanlder);
	}

	// ====================================="我的" API request==========================================
	/* 获取用户头像邮件短信等信息 */
	public void commonGetUserProfile(String loginName, IResult hanlder,
			boolean isRefresh) throws Exception {
		// Profile reads go through requestWithCache, so a stored reply under the key below is
		// returned without a network call unless isRefresh is true.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", loginName);

		// Any path separator in the name becomes "~" so the key is a valid single file name for
		// openFileOutput; for example user a/b gives commonGetUserProfile_a~b.
		String key = ("commonGetUserProfile_" + loginName).replaceAll(
				File.separator, "~");
		requestWithCache(params, key, URLs.URL_USER_BASE_INFO_GUOWU, hanlder,
				isRefresh);
	}

	/* 编辑个人资料信息 */
	public void editProfile(String userUid, String userName, String name,
			String userMobile, String userEmail, String citizenId, String birthday,
			String gender, String maritalStatus, String nation, String education,
			String religion, String nationality, String address,
			IResult hanlder, boolean isRefresh) throws Exception {
		// Posts the profile edit with requestOneTime, so the cached profile under
		// commonGetUserProfile_ is not updated by this call.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", userUid);
		params.put("userName", userName);
		params.put("name", name);
		params.put("userMobile", userMobile);
		params.put("userEmail", userEmail);
		params.put("birthday", birthday);
		params.put("gender", gender);
		params.put("address", address);
		requestOneTime(params, URLs.EDIT_USER_INFO_GUOWU, hanlder);
	}

	/* 获取修改用户信息所需的字典list */
	public void getProfileDict(String userUid, IResult hanlder,
			boolean isRefresh) throws Exception {
		// Reads the profile dictionaries through the cache.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", userUid);
		// The key has no user part, so every user shares one cached dictionary reply.
		String key = "getProfileDict".replaceAll(File.separator, "~");
		requestWithCache(params, key, URLs.GET_USER_INFO_DICT, hanlder,
				isRefresh);
	}

	/* 获取用户信息所需应用的List */
	public void commonGetAppList(String loginName, IResult hanlder,
			boolean isRefresh) throws Exception {
		// Cached per login name under the commonGetAppList_ prefix, which commonGetBloodSuger,
		// commonGetApplication and getSecondLevelList also use.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", loginName);
		// Because the same prefix is shared, a stored reply from any of those four methods is
		// returned here for the same name unless isRefresh forces a new request.
		String key = ("commonGetAppList_" + loginName).replaceAll(
				File.separator, "~");
		requestWithCache(params, key, URLs.URL_COMMON_APPLIST, hanlder,
				isRefresh);
	}

	
	/* 获取系统推送消息列表 */
	public void getRemindList(String userid, String msgType, String pageIndex, String pageSize, IResult hanlder,
			boolean isRefresh) throws Exception {
		// Page-based remind list sent without caching, so every call goes to the network.
		RequestParams params = new RequestParams();
		params.put("userId", userid);
		params.put("msgType", msgType);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		String key = ("getRemindList" + userid).replaceAll(File.separator, "~");
		requestOneTime(params, URLs.REMIND_LIST, hanlder);
	}
	
	
	/* 获取系统推送消息列表(按时间排序方向) */
	public void getRemindList1(String userid, String msgType, String direction, String lastTime, IResult hanlder,
			boolean isRefresh) throws Exception {
		// Time-based variant whose parameter names are all lower case, unlike getRemindList.
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("msgtype", msgType);
		params.put("direction", direction);
		params.put("lasttime", lastTime);
		String key = ("getRemindList" + userid).replaceAll(File.separator, "~");
		requestOneTime(params, URLs.REMIND_LIST1, hanlder);
	}

	/* 获取个人血糖监测信息 */
	public void commonGetBloodSuger(String loginName, IResult hanlder, boolean isRefresh) throws Exception {
		// Posts the name to a fixed literal URL through the cache.
		RequestParams params = new RequestParams();
		params.put("name", loginName);
		// This key equals the one commonGetAppList builds for the same name, so the two methods
		// read and overwrite each other's stored reply.
		String key = ("commonGetAppList_" + loginName).replaceAll(
				File.separator, "~");
		requestWithCache(params, key, "http://203.0.113.20:8080/MisDemo/returnData.do", hanlder, isRefresh);
	}

	/* 获取用户信息所需应用的List */
	public void commonGetApplication(String loginName, String appcategory,
			IResult hanlder, boolean isRefresh) throws Exception {
		// Sends loginName as userId together with the category.
		RequestParams params = new RequestParams();
		params.put("userId", loginName);
		params.put("appcategory",
				appcategory);
		// Same key as commonGetAppList for this name, although the URL and the appcategory
		// parameter differ.
		String key = ("commonGetAppList_" + loginName).replaceAll(
				File.separator, "~");
		requestWithCache(params, key, URLs.URL_COMMON_SECOND_APPLIST, hanlder,
				isRefresh);
	}

	/* 获取"我的"页面的健康指导信息 */
	public void healthAdvice(String loginName, IResult hanlder, boolean isRefresh) throws Exception {
		// Health advice for the user, cached per login name.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", loginName);
		String key = ("healthAdvice_" + loginName).replaceAll(File.separator, "~");
		requestWithCache(params, key, URLs.URL_HEALTH_ADVICE, hanlder, isRefresh);
	}

	/* 获取"我的"页面的健康日志信息 */
	public void healthLog(String loginName, IResult hanlder, boolean isRefresh)
			throws Exception {
		// Health log for the user, cached per login name.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", loginName);
		String key = ("healthLog_" + loginName).replaceAll(File.separator, "~");
		requestWithCache(params, key, URLs.URL_HEALTH_LOG, hanlder, isRefresh);
	}

	/* 获取"我的"页面的健康状态指标信息 */
	public void healthIndicator(String loginName, IResult hanlder,
			boolean isRefresh) throws Exception {
		// Health indicators for the user, cached per login name.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", loginName);
		String key = ("healthIndicator_" + loginName).replaceAll(
				File.separator, "~");
		requestWithCache(params, key, URLs.URL_HEALTH_INDICATOR, hanlder,
				isRefresh);
	}

	/* 获取"我的"页面个人健康档案信息 */
	public void archiveProfile(String loginName, IResult hanlder,
			boolean isRefresh) throws Exception {
		// Cached under archiveProfile_ plus the name. archiveProfileNew uses the same key, so
		// either method can return the other's stored reply.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", loginName);
		String key = ("archiveProfile_" + loginName)
				.replaceAll(File.separator, "~");
		// Logs the URL before the request is made.
		Log.i("tag", "archiveProfile url == " + URLs.URL_ARCHIVE_PROFILE);
		requestWithCache(params, key, URLs.URL_ARCHIVE_PROFILE, hanlder,
				isRefresh);
	}

	/* 获取个人健康档案信息(新接口) */
	public void archiveProfileNew(String loginName, IResult hanlder,
			boolean isRefresh) throws Exception {
		// Sends only userUid to the new archive URL. The log line prints the older URL constant,
		// not the one posted to.
		RequestParams params = new RequestParams();
		params.put("userUid",loginName);
		String key = ("archiveProfile_" + loginName).replaceAll(
				File.separator, "~");
		Log.i("tag", "archiveProfile url == " + URLs.URL_ARCHIVE_PROFILE);
		requestWithCache(params, key, URLs.URLARCHIVE_PROFILE_NEW, hanlder,
				isRefresh);
	}

	/* 获取病史等 */
	public void healthMedicalHistory(String loginName, IResult hanlder,
			boolean isRefresh) throws Exception {
		// Medical history, cached per login name.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", loginName);
		String key = ("healthMedicalHistory_" + loginName).replaceAll(
				File.separator, "~");
		requestWithCache(params, key, URLs.URL_GET_EHR_MEDICAL_HISTORY,
				hanlder, isRefresh);
	}

	/* 保存个人档案信息 */
	public void archiveUserInfoUpdate(String loginName, String born,
			String abo, String rh, String height, String weight,
			String urgentPerson, String urgentContact, IResult hanlder,
			boolean isRefresh) throws Exception {
		// Saves the archive fields with requestOneTime, so cached archive replies stay as they
		// were until a refresh.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", loginName);
		params.put("born", born);
		params.put("abo", abo);
		params.put("rh", rh);
		params.put("height", height);
		params.put("weight", weight);
		// The two urgent contact arguments are sent as emergencyContactPerson and
		// emergencyContactPhone.
		params.put("emergencyContactPerson",
				urgentPerson);
		params.put("emergencyContactPhone",
				urgentContact);
		requestOneTime(params, URLs.URL_ARCHIVE_USER_UPDATE, hanlder);
	}

	/* 保存个人基本档案信息(新接口) */
	public void archiveUserInfoUpdateNew(String loginName, String born,
			String abo, String rh, String height, String weight,String smoking,String drinking,
			IResult hanlder, boolean isRefresh) throws Exception {
		// New archive save without app credentials, adding smoking and drinking.
		RequestParams params = new RequestParams();
		params.put("userUid", loginName);
		params.put("born", born);
		params.put("abo", abo);
		params.put("rh", rh);
		params.put("height", height);
		params.put("weight", weight);
		params.put("smoking", smoking);
		params.put("drinking", drinking);
		requestOneTime(params, URLs.URL_ARCHIVE_USER_UPDATE_NEW, hanlder);
	}

	/* 保存个人历史信息 */
	public void archiveSubmitHistory(String loginName, String content_jzbs,
			String content_jwbs, String content_gms, IResult hanlder,
			boolean isRefresh) throws Exception {
		// The three history texts are sent under the same names as the parameters.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", loginName);
		params.put("content_jzbs", content_jzbs);
		params.put("content_jwbs", content_jwbs);
		params.put("content_gms", content_gms);
		requestOneTime(params, URLs.ADD_EHR_MEDICAL_HISTORY, hanlder);
	}
	/* 获取我的消息系统通知列表 */
	public void getNoteList(String userUid, String currentPageNum, String pageSize,
			IResult hanlder, boolean isRefresh) throws Exception {
		// Page number and size are sent as strings. The key does not include the page, so every
		// page for a user overwrites the same stored reply.
		RequestParams params = new RequestParams();
		params.put("userUid", userUid);
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("currentPageNum", currentPageNum);
		params.put("pageSize", pageSize);
		// With isRefresh false and a stored reply present, the cached page is returned whichever
		// page was asked for.
		String key = ("getNoteList_" + userUid).replaceAll(
				File.separator, "~");
		requestWithCache(params, key, URLs.GET_SYS_NOTES, hanlder, isRefresh);
	}
	/* 删除系统消息 */
	public void deleteNoteById(String userUid, int msgId,
			IResult hanlder, boolean isRefresh) throws Exception {
		// The single msgId is sent under the plural messageIds name.
		RequestParams params = new RequestParams();
		params.put("userUid", userUid);
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("messageIds", msgId);
		requestOneTime(params, URLs.DELETE_NOTE, hanlder);
	}
	/**
	 * Marks one message by msgId; the int is added as a request parameter.
	 */
	public void updateNoteStatusByMsgId(String userUid, int msgId,
			IResult hanlder, boolean isRefresh) throws Exception {
		RequestParams params = new RequestParams();
		params.put("userUid", userUid);
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("msgId", msgId);
		requestOneTime(params, URLs.UPDATE_NOTE_STATUS, hanlder);
	}
	
	/* 获取我的设备列表 */
	public void getDeviceList(String userUid, IResult hanlder,
			boolean isRefresh) throws Exception {
		// Device list, cached per userUid.
		RequestParams params = new RequestParams();
		params.put("userUid", userUid);
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		String key = ("getDeviceList_" + userUid).replaceAll(File.separator, "~");
		requestWithCache(params, key, URLs.CMCC_DEVICE_LIST, hanlder, isRefresh);
	}
	
	/* 删除我的移动设备 */
	public void deleteDevice(String userUid, String appKey, String productSeria, String productPara,
			IResult hanlder, boolean isRefresh) throws Exception {
		// Deletes the device identified by its serial and para values for this user.
		RequestParams params = new RequestParams();
		params.put("userUid", userUid);
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("bindAppKeyList ", appKey);
		params.put("productSerial", productSeria);
		params.put("productPara", productPara);
		requestOneTime(params, URLs.DELETE_DEVICE, hanlder);
	}
	
	/* 获取设备类型列表 */
	public void getDeviceTypeList(IResult hanlder, boolean isRefresh) throws Exception {
		// The key is built from the userUid field, not from an argument. At start-up it is still
		// "", so the key is myDevicesType; after setUserUid("u1") it becomes myDevicesTypeu1.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		String key = ("myDevicesType" + userUid).replaceAll(File.separator, "~");
		requestWithCache(params, key, URLs.DEVICE_TYPE, hanlder, isRefresh);
	}
	/* 获取用户信息所需应用的二级List */
	public void getSecondLevelList(String menuType, String appcategorySub,
			IResult hanlder, boolean isRefresh) throws Exception {
		// Second-level app list for a menu type and sub-category.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("appcategory",menuType);
		params.put("subCategory", appcategorySub);
		// Keyed only by menuType under the shared commonGetAppList_ prefix, so subCategory does
		// not separate cached replies.
		String key = ("commonGetAppList_" + menuType).replaceAll(File.separator, "~");
		requestWithCache(params, key, URLs.URL_COMMON_SECOND_APPLIST, hanlder, isRefresh);
	}
	/**
	 * 获取设备类型列表
	 * 
	 * @param isRefresh
	 */
	public void getDeviceDictList(boolean isRefresh) {
		// The callbacks are empty on purpose in the sense that only the caching side effect of
		// requestWithCache is wanted here.
		IResult iResult = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject errorResponse) {

			}

			@Override
			public void onErrorSkipJSONObject(JSONObject json) {

			}

		};

		// Any exception is printed and swallowed, so init keeps going even if this request cannot
		// be sent.
		try {
			getDeviceTypeList(iResult, isRefresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/* 添加设备的数据 */
	public void addDevice(String userUid, String bindAppKey, String productName, String productSerial, String productPara,
			IResult hanlder, boolean isRefresh) throws Exception {
		// Binds a device to the user with its app key, name, serial and para.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", userUid);		
		params.put("bindAppKey", bindAppKey);
		params.put("productName", productName);
		params.put("productSerial", productSerial);
		params.put("productPara", productPara);
		requestOneTime(params, URLs.ADD_DEVICE, hanlder);
	}
	
	/* 修改密码 */
	public void modifyPwd(String userUid, String oldPwd,String newPwd,
			IResult hanlder, boolean isRefresh) throws Exception {
		// The new password is sent as userPwd and the old one as oldPwd.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", userUid);
		params.put("oldPwd",oldPwd);
		params.put("userPwd",newPwd);
		requestOneTime(params, URLs.MODIFY_PWD_GUOWU, hanlder);
	}
	/**
	 * Health statistics, cached per login name.
	 */
	public void healthStatistic(String loginName, IResult hanlder,
			boolean isRefresh) throws Exception {

		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", loginName);

		// getHealthData builds the same key but sends without caching, so it never reads or writes
		// this entry.
		String key = ("healthStatistic_" + loginName).replaceAll(
				File.separator, "~");
		requestWithCache(params, key, URLs.URL_STATISTIC, hanlder, isRefresh);
	}

	/* 获取最新健康数据 */
	public void getHealthData(String loginName, String requestDataId,
			IResult hanlder, boolean isRefresh) throws Exception {

		// Latest health data for the requested item ids, always fetched from the network.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", loginName);
		params.put("itemIds", requestDataId);

		String key = ("healthStatistic_" + loginName).replaceAll(
				File.separator, "~");
		requestOneTime(params, URLs.URL_LATEST_HEALTH_DATA, hanlder);
	}

	/* "应用申请"-页面提交 */
	public void appApply(String userUid, String regKey, IResult hanlder,
			boolean isRefresh) throws Exception {

		// Submits an application request for regKey.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", userUid);
		params.put("regKey", regKey);
		requestOneTime(params, URLs.URL_APPLY_APP, hanlder);
	}

	// ==============================用户头像======================================
	public void uploadUserIcon(String userUid, String userId, File image,
			String imageName, IResult hanlder, boolean isRefresh)
			throws Exception {
		// Putting a File into RequestParams makes the async client send a multipart upload. The
		// userId and imageName arguments are not sent.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", userUid);
		params.put("imageFileName", image);
		requestOneTime(params, URLs.UPLOAD_USER_ICON_GUOWU, hanlder);
	}

	// ==============================意见反馈模块======================================
	/* 意见反馈 带userId */
	public void uploadFeedback(String userId, String feedbackType,
			String title, String content, IResult hanlder, boolean isRefresh)
			throws Exception {
		// The userId field is left out entirely when null, so anonymous feedback has no userId
		// parameter at all.
		RequestParams params = new RequestParams();
		if (userId != null) {
			params.put("userId", userId);
		}
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("feedbackType", feedbackType);
		params.put("title", title);
		params.put("comment", content);
		requestOneTime(params, URLs.UPLOAD_FEEDBACK, hanlder);
	}

	/* 查询我的意见反馈 */
	public void feedbackList(String userId, String feedbackType,
			String feedbackTitle, String startDate, String endDate,
			int currentPageNum, int pageSize, IResult hanlder, boolean isRefresh)
			throws Exception {
		// The page number and size are sent as ints. The filters are sent as given, including null
		// values.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		if (userId != null) {
			params.put("userId", userId);
		}
		params.put("feedbackType",
				feedbackType);
		params.put("feedbackTitle",
				feedbackTitle);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("currentPageNum",
				currentPageNum);
		params.put("pageSize", pageSize);
		requestOneTime(params, URLs.FEEDBACK_LIST, hanlder);
	}
	
	/* 查询意见反馈类型 */
	public void feebackType(IResult hanlder, boolean isRefresh) throws Exception {
		// Feedback types are cached with the same userUid-based key scheme as the device types.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");

		// Before login userUid is "", so the key is myFeedbackType.
		String key = ("myFeedbackType" + userUid).replaceAll(File.separator,"~");
		requestWithCache(params, key, URLs.FEEDBACK_TYPE, hanlder, isRefresh);
	}
	
	/**
	 * 获取意见反馈类型列表
	 * 
	 * @param isRefresh
	 */
	public void getFeedbackDictList(boolean isRefresh) {
		// Empty callbacks again: the call exists so the reply is stored for later readers.
		IResult iResult = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject errorResponse) {

			}

			@Override
			public void onErrorSkipJSONObject(JSONObject json) {

			}

		};

		// Failures are printed and swallowed, so init goes on.
		try {
			feebackType(iResult, isRefresh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 删除个人意见反馈 */
	public void deleteFeedback(String userId, int feedbackId,
			IResult hanlder, boolean isRefresh) throws Exception {
		// userId is added only when non-null; feedbackId is sent as an int.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		if (userId != null) {
			params.put("userId", userId);
		}
		params.put("feedbackId",feedbackId);
		requestOneTime(params, URLs.DELETE_FEEDBACK, hanlder);
	}


	// ==============================客户端升级======================================
	/* 升级安装包 */
	public void updateVersion(IResult hanlder, boolean isRefresh)
			throws Exception {
		// Two requests are sent with the same handler, so the handler may run once for each reply.
		// checkUpdate and downLoadApp both depend on this.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("softwareType", "android");
		requestOneTime(params, URLs.VERSION_UPDATE, hanlder);
		///----中国移动升级----
		params.put("os", "android");
		// The same params object, now with os added, is posted to the second update endpoint.
		requestOneTime(params, URLs.CMCC_VERSION_UPDATE, hanlder);
		///---------------------
	}

	/* 下载次数上报 */
	public void downloadTimesSubmit(String fileId, String currentVersion, IResult hanlder,boolean isRefresh) throws Exception {
		// Reports a download of fileId at currentVersion.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("softwareId", fileId);
		params.put("currentVersion", currentVersion);
		requestOneTime(params, URLs.DOWNLOAD_TIMES_SUBMIT, hanlder);
	}
	/* 获取未读消息数目 */
	public void getUnReadNum(String userUid, IResult hanlder,
			boolean isRefresh) throws Exception {
		// Unread count with app credentials. unreadNum sends the same user id without them, to a
		// different URL.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("userUid", userUid);
		requestOneTime(params, URLs.UNREAD_NUM, hanlder);
	}
	/* 校验用户角色 */
	public void verifyUserRole(String userUid, IResult hanlder,
			boolean isRefresh) throws Exception {
		// The userUid argument is sent as loginName.
		RequestParams params = new RequestParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("invokeKey", "YOUR_INVOKE_KEY");
		params.put("loginName", userUid);
		requestOneTime(params, URLs.VERIFY_USER_ROLE, hanlder);
	}
	/* ========================================================================== */
	// =================================我是分割线=================================
	/* ========================================================================== */

	/**
	 * 检测网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		// Returns true also while the network is still connecting, so a request may be sent before
		// it is fully up.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @return 0：没有网络 1：WIFI网络 2：WAP网络 3：NET网络
	 */
	public int getNetworkType() {
		// Returns 0 when there is no active network. A mobile network whose extra info is empty
		// also stays 0, and any type other than mobile or wifi returns 0 too.
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		// For mobile, the access point name decides the type. For example, extra info CMNET
		// lower-cases to cmnet and gives 3, while any other non-empty name gives 2.
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (!StringUtils.isEmpty(extraInfo)) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			// Wifi maps to 1 regardless of extra info.
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	/**
	 * 读取本地缓存的json文件
	 * 
	 * @param cachefile
	 * @return
	 */
	private boolean isReadJSONDataCache(String cachefile) {
		// Reads and parses the whole file. An unreadable or corrupt file counts as no cache.
		return readJSON(cachefile) != null;
	}

	/**
	 * 判断缓存数据是否存在
	 * 
	 * @param cachefile
	 * @return
	 */
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		// getFileStreamPath points at the same private files folder that openFileOutput and
		// openFileInput use, so this checks the file that saveJSON writes.
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	/**
	 * 判断缓存是否失效
	 * 
	 * @param cachefile
	 * @return
	 */
	public boolean isCacheDataFailure(String cachefile) {
		// Returns true when the file is missing or older than CACHE_TIME. For example, a file
		// changed 90 minutes ago is 5,400,000 ms old, which is above 3,600,000, so it counts as
		// expired.
		boolean failure = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists()
				&& (System.currentTimeMillis() - data.lastModified()) > CACHE_TIME)
			failure = true;
		else if (!data.exists()) {
			// A missing file also counts as failed, so callers treat "not cached" and "stale" the
			// same way.
			failure = true;
		}
		return failure;
	}

	/**
	 * 清除app缓存
	 */
	public void clearAppCache() {
		// Clears both private folders, which include every JSON file written by saveJSON, and the
		// three external folders that init creates.
		File fileDownload = new File(StaticField.DOWNLOAD_PATH);
		File fileLog = new File(StaticField.LOG_PATH);
		File fileCache = new File(StaticField.CACHE_PATH);
		// 清除数据缓存
		clearCacheFolder(getFilesDir(), System.currentTimeMillis());
		// Each call takes its own current time, so only files changed before that moment are
		// removed from that folder.
		clearCacheFolder(getCacheDir(), System.currentTimeMillis());
		clearCacheFolder(fileDownload, System.currentTimeMillis());
		clearCacheFolder(fileLog, System.currentTimeMillis());
		clearCacheFolder(fileCache, System.currentTimeMillis());
	}

	/**
	 * 清除缓存目录
	 * 
	 * @param dir
	 *            目录
	 * @param curTime
	 *            当前系统时间
	 * @return
	 */
	private int clearCacheFolder(File dir, long curTime) {
		// Deletes everything in dir changed before curTime, going depth first, and returns how
		// many files and folders were removed. It returns 0 for null or non-folder input.
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// listFiles may return null, for example on an I/O error. The NullPointerException
				// is then caught below and the count so far is kept.
				for (File child : dir.listFiles()) {
					// A child folder is emptied first because File.delete only removes empty
					// folders. The folder itself is then tried below like any other child.
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, curTime);
					}

					// Only entries older than curTime are removed, so a file written during the
					// sweep is kept.
					if (child.lastModified() < curTime) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	/**
	 * 保存对象
	 * 
	 * @param json
	 * @param file
	 */
	public boolean saveJSON(JSONObject json, String file) {
		// Stores the reply as one serialized String in a private file named by key, replacing any
		// earlier content. Returns true when the write and flush succeed.
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE truncates an existing file, so each save replaces the previous reply
			// completely.
			fos = this.openFileOutput(file, Context.MODE_PRIVATE);
			// The JSON text is written as a Java object, so readJSON must read it back with
			// ObjectInputStream, not as plain text.
			oos = new ObjectOutputStream(fos);
			// 开始序列化
			oos.writeObject(json.toString());
			oos.flush();
			// The finally block below still runs after this return and closes both streams,
			// ignoring close errors, including null streams when opening failed.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取File
	 * 
	 * @param file
	 * @return
	 */
	public JSONObject readJSON(String file) {
		// Returns null when the file is missing, unreadable or not valid JSON. Otherwise it
		// returns a freshly parsed JSONObject each time.
		JSONObject result = null;
		// Checking existence first avoids opening, and the FileNotFoundException path, for keys
		// that were never saved.
		if (isExistDataCache(file)) {
			FileInputStream fileIn = null;
			ObjectInputStream objectIn = null;
			try {
				fileIn = this.openFileInput(file);
				objectIn = new ObjectInputStream(fileIn);
				// The file must hold a serialized String as written by saveJSON. Any other object
				// fails the cast and gives null.
				String temp = (String) objectIn.readObject();
				result = new JSONObject(temp);
			} catch (FileNotFoundException e) {
			} catch (Exception e) {
				e.printStackTrace();
				// 反序列化失败 - 删除缓存文件
				if (e instanceof InvalidClassException) {
					// Only an InvalidClassException deletes the file. Other read errors leave it
					// on disk, so the same failure repeats on the next read.
					File data = getFileStreamPath(file);
					data.delete();
				}
			} finally {
				try {
					objectIn.close();
				} catch (Exception e) {
				}
				try {
					fileIn.close();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	/**
	 * 计算每个item的高度,重新计算listview的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter the layout params are left untouched.
		if (listAdapter == null) {
			return;
		}

		// Sums the measured height of every row so the list can be shown in full, for example
		// inside a scrolling parent.
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is built without a recycled view. Every call inflates all rows, so cost
			// grows with the item count.
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height,
			// ignoring the list width.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. For example, 3 rows of 100 px with a 2 px
		// divider give 300 + 2 × 2 = 304 px.
		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	public String getIMEI() {
		TelephonyManager systemService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return "user";
	}

	/**
	 * 只请求一次，不使用缓存
	 * 
	 * @param params
	 * @param url
	 * @param hanlder
	 */
	private void requestOneTime(RequestParams params, final String url,
			final IResult hanlder) {
		params.toString();
		// The network check happens before posting. With no connection the method only shows a
		// toast and the handler receives no callback.
		boolean hasNetworkConnected = isNetworkConnected();
		try {
			if (hasNetworkConnected) {
				// Posts asynchronously and returns at once. The handler is called later from the
				// response handler's callbacks.
				httpUtil.post(url, params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Exceptions thrown by the caller's handler are logged, so a failing
						// callback does not reach the HTTP library.
						try {
							hanlder.onErrorJSONObject(statusCode, headers,
									errorResponse);
						} catch (Exception e) {
							LogUtil.e(e);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							hanlder.onSuccessJSONObject(statusCode, headers,
									response);
						} catch (Exception e) {
							LogUtil.e(e);
						}

					}

				});
			} else {
				showToast("网络异常，请检查网络设置");
			}
		} catch (Exception e) {
			LogUtil.e(e);
			// A failure while starting the request is reported with status 1, no headers and an
			// empty JSON object, the same form requestWithCache uses for local errors.
			hanlder.onErrorJSONObject(1, null, new JSONObject());
		}
	}
	/**
	 * Answers from memory, then file, or from the network. onSuccessJSONObject means a fresh reply
	 * and onErrorSkipJSONObject means cached data, so callers must handle both to show data.
	 */
	private void requestWithCache(RequestParams params, final String key,
			final String url, final IResult hanlder, boolean isRefresh) {
		boolean hasNetworkConnected = isNetworkConnected();
		// Reading the file here fully deserializes it once, and it may be read again below. A
		// corrupt file counts as absent, which forces a network request when online.
		boolean hasFile = isReadJSONDataCache(key);
		String paramsString = params.toString();
		LogUtil.d("hasNetworkConnected:" + hasNetworkConnected + " hasFile:"
				+ hasFile + " url:" + url + " isRefresh:" + isRefresh
				+ " params:" + paramsString);
		// Memory is checked even when a refresh is asked for. A hit decides only whether the
		// network step is skipped; it is not returned when a request is sent.
		Object cache = getCache(key);

		// The toast is shown, but cached data is still returned below when present.
		if (!hasNetworkConnected)
			showToast("网络异常，请检查网络设置");
		// 有网络并且没有缓存或者正在刷新
		if (hasNetworkConnected && (!hasFile && cache == null || isRefresh)) {
			// A request is sent only when online and either refresh is asked or neither memory nor
			// file has a reply. For example, online, refresh false and a file present means no
			// request and the file is returned.
			try {
				httpUtil.post(url, params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						try {
							hanlder.onErrorJSONObject(statusCode, headers,
									errorResponse);
						} catch (Exception e) {
							LogUtil.e(e);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// 保存序列化到本地

						try {
							// The reply is written to its file and then to memory before the
							// handler runs, so a caller that re-reads the cache inside the
							// callback sees the new data.
							saveJSON(response, key);
							putCache(key, response);
							hanlder.onSuccessJSONObject(statusCode, headers,
									response);
						} catch (Exception e) {
							LogUtil.e(e);
						}

					}

				});
			} catch (Exception e) {
				// Only failures to start the request land here. Network errors after sending go to
				// onFailure, which never falls back to the cache.
				LogUtil.e(e);
				// 如果有缓存文件就读缓存 否则显示错误
				JSONObject resultObject = readJSON(key);
				if (resultObject == null) {
					hanlder.onErrorJSONObject(1, null, new JSONObject());
				} else {
					hanlder.onErrorSkipJSONObject(resultObject);
				}
			}
		} else {
			// A memory hit is cast to JSONObject, which holds because the hard cache only ever
			// receives JSON replies.
			if (cache != null) {
				// Offline with a memory hit, the caller gets cached data and no error, even though
				// a toast has already been shown.
				hanlder.onErrorSkipJSONObject((JSONObject) cache);
			} else {
				// 如果能读到缓存就读缓存 否则显示错误
				JSONObject resultObject = readJSON(key);
				// A file miss and a parse failure both end in the local error form: status 1 with
				// an empty JSON object.
				if (resultObject == null) {
					hanlder.onErrorJSONObject(1, null, new JSONObject());
				} else {
					hanlder.onErrorSkipJSONObject(resultObject);
				}
			}

		}
	}

	/**
	 * Static so any class can show a message. It needs the static context, so calling it before
	 * init fails.
	 */
	public static void showToast(String text) {
		// The first call creates the shared Toast. Later calls reuse it with new text and
		// duration, so only the latest message is visible.
		if (mToast == null) {
			mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/** 应用升级 */
	private void checkUpdate() {
		// Picks the entry with the fixed software name from the update reply and compares its
		// version with the installed one. The results go into apkFileName, newVersion, oldVersion
		// and isNeedUpdate.
		IResult iResult = new IResult() {

			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response != null) {
						// The jsonResult field holds the list as a JSON string, so it is parsed a
						// second time into a JSONArray.
						String array = response.getString("jsonResult");
						JSONArray object = new JSONArray(array);
						JSONObject jsonObject = null;

						for (int i = 0; i < object.length(); i++) {

							JSONObject temp = object.getJSONObject(i);
							// The loop stops at the first entry whose softwareName matches the
							// fixed name.
							if (temp.getString("softwareName").equals("和健康")) {
								jsonObject = temp;
								break;
							}
						}

						// JSONObject.getString throws JSONException for a missing key rather than
						// returning null, so a reply without the field is caught below.
						if (jsonObject.getString("softwareFile") != null)
							apkFileName = jsonObject.getString("softwareFile");

						if (jsonObject.getString("currentVersion") != null)
							newVersion = jsonObject.getString("currentVersion");

						// Both versions must have at least three dot-separated numeric parts.
						// Something like 2.1 throws outside the JSONException catch.
						String[] arr = newVersion.split("\\.");
						int arrH = Integer.valueOf(arr[0]);
						int arrM = Integer.valueOf(arr[1]);
						int arrL = Integer.valueOf(arr[2]);
						oldVersion = AppInfoQuery
								.getOldVersion(getApplicationContext());

						String[] crr = oldVersion.split("\\.");
						int crrH = Integer.valueOf(crr[0]);
						int crrM = Integer.valueOf(crr[1]);
						int crrL = Integer.valueOf(crr[2]);

						String s = "本地版本是：" + oldVersion + "\n最新版本是：" + newVersion;

						// Compares major, then minor, then patch. For example, new 2.1.0 against
						// installed 2.0.5 has equal majors and minor 1 > 0, so an update is
						// needed, while 2.0.5 against 2.0.5 shows the up-to-date toast.
						if (arrH > crrH) {
							isNeedUpdate = true;
						} else if (arrH == crrH && arrM > crrM) {
							isNeedUpdate = true;
						} else if (arrH == crrH && arrM == crrM && arrL > crrL) {
							isNeedUpdate = true;
						} else {
							isNeedUpdate = false;
							showToast("当前已是最新版本：" + oldVersion);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject errorResponse) {

			}

			@Override
			public void onErrorSkipJSONObject(JSONObject json) {

			}

		};

		// refresh false has no effect, because updateVersion sends without the cache.
		try {
			updateVersion(iResult, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 应用升级
	 * 中国移动项目版本升级独立，区别原和健康
	 * */
	public static void checkUpdateCMCC(final HttpCallback httpCallback) {
		// Uses the separate HttpClient with a plain map and the caller's callback, not the async
		// client above. It reads the static context, so init must have run.
		try {
            final Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("systemType", "android");
			// userId is always sent empty, so the check does not depend on who is logged in.
			paramsMap.put("userId", "");
			// Sends both the version name and the version code so the server can compare either
			// one.
			paramsMap.put("versionNum", AppInfoQuery.getOldVersion(context));
			paramsMap.put("versionCode", AppInfoQuery.getAppVersionCode() + "");
			HttpClient.post(URLs.CMCC_VERSION_UPDATE, paramsMap, httpCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the installed versionName. If the package lookup fails it returns the exception's
	 * text, not null.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}
	}

	public void downLoadApp(final String appName, final Context context) {

		// Downloads the first entry in the update list whose softwareName equals appName. The
		// callback can run once for each of the two requests made by updateVersion.
		IResult iResult = new IResult() {

			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response != null) {
						String array = response.getString("jsonResult");
						JSONArray object = new JSONArray(array);

						for (int i = 0; i < object.length(); i++) {

							JSONObject temp = object.getJSONObject(i);
							if (temp.getString("softwareName").equals(appName)) {
								// The download URL is the fixed base followed by the softwareFile
								// value, and the file is saved under DOWNLOAD_PATH using that same
								// name.
								DownloadHandler dHandler = new DownloadHandler(
										context, temp.getString("softwareFile"),
										StaticField.DOWNLOAD_PATH,
										"http://apps.example/portal/pub/download_apk/" + temp.getString("softwareFile"));
								// The DIALOG_DOWNLOAD message asks the DownloadHandler to start
								// its download dialog. The early return ensures only one download
								// starts for each reply.
								dHandler.sendEmptyMessage(DownloadHandler.DIALOG_DOWNLOAD);
								return;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
					JSONObject errorResponse) {

			}

			@Override
			public void onErrorSkipJSONObject(JSONObject json) {

			}

		};

		try {
			updateVersion(iResult, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	// 程序终止的时候执行
	public void onTerminate() {
		// Only logs before passing on. The caches and static fields are not cleared here.
		Log.e("dd", "-----------application terminate-------------");
		super.onTerminate();
	}

	@Override
	// 低内存的时候执行
	public void onLowMemory() {
		// Logs only; the hard and soft caches are left as they are under memory pressure.
		LogUtil.e("-----------a-------------onLowMemory");
		super.onLowMemory();
	}

	@Override
	// 程序在内存清理的时候执行
	public void onTrimMemory(int level) {
		// The trim level is logged and passed on without freeing any cache.
		LogUtil.e("-----------a-------------onTrimMemory" + level);
		super.onTrimMemory(level);
	}

	public boolean isUserLoginStatus() {
		return userLoginStatus;
	}

	public void setUserLoginStatus(boolean userLoginStatus) {
		this.userLoginStatus = userLoginStatus;
	}

	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}

	public void setNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

	public Map<String, String> getSessionDataMap() {
		return sessionDataMap;
	}

	public void setSessionDataMap(Map<String, String> sessionDataMap) {
		this.sessionDataMap = sessionDataMap;
	}

	/**
	 * Returns the userId field that setUserId stores. This getter is the only reader shown.
	 */
	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Starts as "", which is the value cache keys use before setUserUid runs.
	 */
	public String getUserUid() {
		return userUid;
	}

	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public boolean getMeIsRefresh() {
		return this.meIsRefresh;
	}

	public void setMeIsRefresh(boolean meIsRefresh) {
		this.meIsRefresh = meIsRefresh;
	}

	public boolean isHomeIsRefresh() {
		return homeIsRefresh;
	}

	public void setHomeIsRefresh(boolean homeIsRefresh) {
		this.homeIsRefresh = homeIsRefresh;
	}

	public Sql_Lite getSql_lite() {
		return sql_lite;
	}

	public void setSql_lite(Sql_Lite sql_lite) {
		this.sql_lite = sql_lite;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**添加我的移动设备**/
	public static void addMyDevice(MyDevice myDevice, final HttpCallback httpCallback) {
		// Posts the device object itself as the request body with HttpClient. The local map is
		// built but not passed to the request.
		try {
            final Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("os", "android");
			HttpClient.post(URLs.CMCC_ADD_MYDEVICE, myDevice, httpCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
