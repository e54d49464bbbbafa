/*
 * Builds the home screen: an advert carousel, three news entries, three self-check entries and a
 * grid of service buttons, each of which opens a sign-in, disclaimer, web or native screen. News
 * and self-check entries are first filled from JSON cached in SharedPreferences, then refreshed
 * over HTTP, and the HTTP success path writes the cache back. The advert pages start as one local
 * placeholder and are replaced once the server's picture list arrives. A Timer fires every 4 s and
 * posts to refreshHandler, which advances the pager on the handler's thread, and a broadcast with
 * action "action_homefregment_refresh" reruns all three loads. Partner services that need a
 * session call getSessionData, which refreshes the ticket first when needed and then opens an
 * H5Activity.
 */
package com.cmcc.healthcare.android.independence.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixrator.mhealth.portal.sports.activity.PreLoadActivity;

import com.chinamobile.cmecg.utils.NetworkHelper;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.entity.AdPicture;
import com.cmcc.healthcare.android.independence.app.entity.AppInfoEntity;
import com.cmcc.healthcare.android.independence.app.entity.BaseDto;
import com.cmcc.healthcare.android.independence.app.entity.HomeButton;
import com.cmcc.healthcare.android.independence.app.entity.HomeButtonManager;
import com.cmcc.healthcare.android.independence.app.entity.MenuTypeResult;
import com.cmcc.healthcare.android.independence.app.entity.NewsInfo;
import com.cmcc.healthcare.android.independence.app.entity.NewsInfoResult;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.activity.DeseaseDatabaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.FavorableDetailsActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.FindSecondFavorableActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.H5Activity;
import com.cmcc.healthcare.android.independence.app.ui.activity.MianzeActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.SecondLevelPageSlowActivityNew;
import com.cmcc.healthcare.android.independence.app.ui.activity.SelfCheckActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.SignInActivity;
import com.cmcc.healthcare.android.independence.app.ui.adapter.HomeGridViewAdapter;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseFragment;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebView1;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independence.app.ui.webviews.VideoWebView;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CircularImage;
import com.cmcc.healthcare.android.independence.app.ui.wiget.MyGridView;
import com.cmcc.healthcare.android.independence.app.utils.AppUtils;
import com.cmcc.healthcare.android.independence.app.utils.AuthenticationMethodUtils;
import com.cmcc.healthcare.android.independence.app.utils.Getkey;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.SharedPreferencesUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independence.app.utils.ViewUtils;
import com.cmcc.healthcare.android.independences.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initViews as the click listener for the three self-check images, the two "more"
 * links, the three news rows and the video block, all of which onClick dispatches by view id.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener{
	private View rootView;
	private LinearLayout indicatorHolder;
	private ViewPager mViewPager;// 显示内容的viewpager
	/**
	 * Created with the fragment, so it exists before initViewPager sets it on the pager; it reads
	 * imageList for the pages and adPictureList for their click targets.
	 */
	private HomeFragmentPagerAdapter homeFragmentPagerAdapter = new HomeFragmentPagerAdapter();

	private LinearLayout img_big;
	private RelativeLayout newsRelat;
	private LinearLayout newsRelat2;
	private LinearLayout newsRelat3;

	// 自测服务
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;

	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView checkMore;
	private TextView newsMore;

	// 新闻
	private ImageView newsIcon;
	private ImageView newsIcon2;
	private ImageView newsIcon3;

	/**
	 * infoId1 to infoId3 are filled by initData or getNewsData and are read only when a news row
	 * is tapped, where they become the infoid query value.
	 */
	private TextView title1,title2,title3,prase1,prase2,prase3,comment1,comment2,comment3;
 	/**
 	 * options and selfOptions draw rounded corners and show a local drawable while loading, on an
 	 * empty URI and on failure; adOptions does the same with the banner drawable and no rounding.
 	 */
 	private DisplayImageOptions options,adOptions,selfOptions;
	private String infoId1,infoId2,infoId3;

	/**
	 * Both callbacks are rebuilt on every getSessionData call, so they always capture that call's
	 * appName, remoteAppKey and url.
	 */
	private IResult handlerSessiondata;
	private IResult hanlderUpdate;
	/**
	 * Read from preferences here and again before each partner launch, so a ticket stored by a
	 * refresh in getSessionData is picked up on the next tap.
	 */
	private String ticketData;
	private AppContext appContext;


	//配置菜单
	MyGridView gridView;
	/**
	 * Replaced as a whole on every refreshButtonArea call; its last entry is always the manager's
	 * "more" button.
	 */
	List<HomeButton> dataList;//配置数据


	private SharedPreferences.Editor editor;
	private SharedPreferences sp;

	/**
	 * Written only by the placeholder page's click handler, with the tapped page's index.
	 */
	int adIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from the layout's root element are not
		// applied by a container here.
		rootView = inflater.inflate(R.layout.homefragment, null);
		appContext = (AppContext) getActivity().getApplicationContext();
		// sp and editor must be set before initViews, initData and initSelfCheckData, which read
		// the cached JSON and write it back.
		sp = appContext.preferences;
		editor = sp.edit();
		ticketData = sp.getString("TICKET_DATA", "");
		// initViews must run first: it assigns every view field and the image options that
		// initData, initViewPager and initSelfCheckData use.
		initViews();
		initData();
		initViewPager();
		getAdImgData();//初始化轮播图
		initSelfCheckData();
		initFilter();
		// Fills the service grid from HomeButtonManager; on this first call no adapter exists yet,
		// so one is created and set on the grid.
		refreshButtonArea(false);

		//启动轮播
		timer = new Timer();
		// TimerTask runs on the timer's own thread, so it only sends an empty message and leaves
		// the page change to refreshHandler; the first tick comes after 4000 ms, then every 4000
		// ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				refreshHandler.sendEmptyMessage(0);
			}
		}, 4000, 4000);

		return rootView;
	}
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	WeakHashMap<String, SoftReference<Bitmap>> hashMap = new WeakHashMap<String, SoftReference<Bitmap>>();


	/**
	 * Creates the placeholder carousel from imgs (one local banner) before any server data, and
	 * one indicator dot per image with the first dot active.
	 */
	private void initViewPager() {
		imageList=new ArrayList<View>();
		LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		Log.d("HomeFragment","imgs.length"+imgs.length);
		for(int i=0; i<imgs.length; i++) {
			Log.d("HomeFragment","i:"+imgs.length);
			ImageView iv = new ImageView(getActivity().getApplicationContext());
			// Each placeholder page uses its drawable as background, so it shows even when no
			// network data ever arrives.
			iv.setBackgroundResource(imgs[i]);
			iv.setLayoutParams(img_params);
			// The tag carries the page index so the shared click handler knows which page was
			// tapped.
			iv.setTag(i);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int ii = (Integer) v.getTag();
					adIndex = ii;
					Intent shangchengIntent2 = new Intent(getActivity().getApplicationContext(),
							FavorableDetailsActivity.class);
					shangchengIntent2.putExtra("flag", "20");
					startActivity(shangchengIntent2);
				}
			});
			imageList.add(iv);
		}
		// Setting the adapter here, after imageList is filled, makes getCount report the
		// placeholder count from the start.
		mViewPager.setAdapter(homeFragmentPagerAdapter);

		LinearLayout.LayoutParams ind_params = new LinearLayout.LayoutParams(
				ViewUtils.dipToPx(getActivity().getApplicationContext(), 8),
				ViewUtils.dipToPx(getActivity().getApplicationContext(), 8));
		for(int i=0; i<imgs.length; i++) {
			CircularImage iv = new CircularImage(getActivity().getApplicationContext());
			if(i==0) {
				iv.setImageResource(R.drawable.intro_indicator_active);
			} else {
				iv.setImageResource(R.drawable.intro_indicator_inactive);
			}
			// The same params object is reused for every dot; each pass sets the same 10 dp left
			// margin, so all dots get an 8 dp square with that margin.
			ind_params.leftMargin=ViewUtils.dipToPx(getActivity().getApplicationContext(), 10);
			iv.setLayoutParams(ind_params);
			indicatorHolder.addView(iv);
		}
	}
	/**
	 * Replaces the placeholder pages with one ImageView per server picture and rebuilds the dots
	 * to match; the old views and dots are dropped first so counts never mix.
	 */
	private void initViewpagerData(List<AdPicture> adPictureList){
		imageList.clear();
		indicatorHolder.removeAllViews();
		Log.d("HomeFragment","initViewpagerData"+adPictureList.size());
		for(int i=0; i<adPictureList.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			// The banner background stays visible under the image while ImageLoader fetches it,
			// and adOptions shows the same drawable on failure.
			imageView.setBackgroundResource(R.drawable.banner15);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(param);
			// The picture's imgurl is a path appended to StaticField.HOST_HTML and passed through
			// HttpClient.toHost before loading.
			String imageURl = HttpClient.toHost(StaticField.HOST_HTML+adPictureList.get(i).getImgurl());
			ImageLoader.getInstance().displayImage(imageURl, imageView, adOptions);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageList.add(imageView);
		}
		// With getItemPosition returning POSITION_NONE, this makes the pager drop its current
		// pages and instantiate the new ones from imageList.
		homeFragmentPagerAdapter.notifyDataSetChanged();

		LinearLayout.LayoutParams ind_params = new LinearLayout.LayoutParams(
				ViewUtils.dipToPx(getActivity().getApplicationContext(), 8),
				ViewUtils.dipToPx(getActivity().getApplicationContext(), 8));
		// One dot per picture; for 3 pictures the dots are active, inactive, inactive until
		// onPageSelected moves the active one.
		for(int i=0; i<adPictureList.size(); i++) {
			CircularImage iv = new CircularImage(getActivity().getApplicationContext());
			if(i==0) {
				iv.setImageResource(R.drawable.intro_indicator_active);
			} else {
				iv.setImageResource(R.drawable.intro_indicator_inactive);
			}
			ind_params.leftMargin=ViewUtils.dipToPx(getActivity().getApplicationContext(), 10);
			iv.setLayoutParams(ind_params);
			indicatorHolder.addView(iv);
		}
	}

	//初始化页面
	public void initData() {
		// Shows the news cached under "newsList" at once, then always calls getNewsData to fetch
		// fresh items; with no cache or fewer than three items the rows keep their layout defaults
		// until the request succeeds.
		String results = sp.getString("newsList", "");
		System.out.println("results-->"+results);
		if(StringUtils.notEmpty(results)){
			// The cache holds the raw server response, so it is parsed with the same
			// NewsInfoResult type the network path uses.
			NewsInfoResult menuTypeResult = JsonUtil.parseObject(results, NewsInfoResult.class);
			List<NewsInfo>newsInfoResult = new ArrayList<NewsInfo>();
			if (menuTypeResult != null) {
				newsInfoResult =menuTypeResult.getData();
				// All three rows are filled together, so a list of one or two items leaves every
				// row unchanged.
				if(newsInfoResult.size()>=3){
					title1.setText(newsInfoResult.get(0).getTitle());
					title2.setText(newsInfoResult.get(1).getTitle());
					title3.setText(newsInfoResult.get(2).getTitle());

					prase1.setText(newsInfoResult.get(0).getPraise());
					prase2.setText(newsInfoResult.get(1).getPraise());
					prase3.setText(newsInfoResult.get(2).getPraise());

					comment1.setText(newsInfoResult.get(0).getCommentnum());
					comment2.setText(newsInfoResult.get(1).getCommentnum());
					comment3.setText(newsInfoResult.get(2).getCommentnum());

					infoId1 = newsInfoResult.get(0).getInfoid();
					infoId2 = newsInfoResult.get(1).getInfoid();
					infoId3 = newsInfoResult.get(2).getInfoid();

					String imgUrl1 = newsInfoResult.get(0).getPictureurl();
					String imgUrl2 = newsInfoResult.get(1).getPictureurl();
					String imgUrl3 = newsInfoResult.get(2).getPictureurl();
					ImageLoader.getInstance().displayImage(imgUrl1, newsIcon, options);
					ImageLoader.getInstance().displayImage(imgUrl2, newsIcon2, options);
					ImageLoader.getInstance().displayImage(imgUrl3, newsIcon3, options);
				}
			}
		}
		// Runs whether or not the cache was used, so a cached screen is still refreshed.
		getNewsData();
	}


	public void initViews() {
		// All three option sets cache in memory and on disk and respect EXIF orientation; rounding
		// is 10 px where RoundedBitmapDisplayer is used.
		options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(10))
				.showImageOnLoading(R.drawable.news_title_pic2)
				.showImageForEmptyUri(R.drawable.news_title_pic2)
				.showImageOnFail(R.drawable.news_title_pic2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		adOptions=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner15)
				.showImageForEmptyUri(R.drawable.banner15)
				.showImageOnFail(R.drawable.banner15)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		selfOptions = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(10))
				.showImageOnLoading(R.drawable.icon_more)
				.showImageForEmptyUri(R.drawable.icon_more)
				.showImageOnFail(R.drawable.icon_more).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		// Repeats the assignment done in onCreateView from the same appContext.preferences, so
		// both point at the same preferences.
		sp = appContext.preferences;
		editor = sp.edit();


		mViewPager = (ViewPager) rootView.findViewById(R.id.home_viewpager);
		indicatorHolder = (LinearLayout) rootView
				.findViewById(R.id.home_viewpager_dots);
		// Keeps the indicator dots in step with the visible page through
		// ViewPageChangeListener.onPageSelected.
		mViewPager.setOnPageChangeListener(new ViewPageChangeListener());


		newsRelat = (RelativeLayout) rootView.findViewById(R.id.newsRelat);
		newsRelat2 = (LinearLayout) rootView.findViewById(R.id.newsLyTwo);
		newsRelat3 = (LinearLayout) rootView.findViewById(R.id.newsLyThree);

		img_big = (LinearLayout) rootView.findViewById(R.id.img_big);

		img1 = (ImageView) rootView.findViewById(R.id.image1);
		img2 = (ImageView) rootView.findViewById(R.id.image2);
		img3 = (ImageView) rootView.findViewById(R.id.image3);
		text1 = (TextView) rootView.findViewById(R.id.text1);
		text2 = (TextView) rootView.findViewById(R.id.text2);
		text3 = (TextView) rootView.findViewById(R.id.text3);
		checkMore = (TextView) rootView.findViewById(R.id.self_check_more);
		newsMore = (TextView) rootView.findViewById(R.id.health_news_more);
		newsIcon = (ImageView) rootView.findViewById(R.id.newsIcon);

		newsIcon2 = (ImageView) rootView.findViewById(R.id.newsIcon2);
		newsIcon3 = (ImageView) rootView.findViewById(R.id.newsIcon3);

		// 设置监听
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		checkMore.setOnClickListener(this);
		newsMore.setOnClickListener(this);
		newsRelat.setOnClickListener(this);
		newsRelat2.setOnClickListener(this);
		newsRelat3.setOnClickListener(this);
		img_big.setOnClickListener(this);

		title1 = (TextView)rootView.findViewById(R.id.newsTitle1);
		title2= (TextView)rootView.findViewById(R.id.newsTitle2);
		title3 = (TextView)rootView.findViewById(R.id.newsTitle3);

		prase1= (TextView)rootView.findViewById(R.id.prase1);
		prase2= (TextView)rootView.findViewById(R.id.prase2);
		prase3 = (TextView)rootView.findViewById(R.id.prase3);

		comment1= (TextView)rootView.findViewById(R.id.comment1);
		comment2= (TextView)rootView.findViewById(R.id.comment2);
		comment3 = (TextView)rootView.findViewById(R.id.comment3);


		//配置菜单初始化
		homeButtonManager =new HomeButtonManager();
		// The grid's selector is made transparent so taps show no highlight; each item's action is
		// chosen from the text of its tv_name label, not from its position.
		gridView = (MyGridView) rootView.findViewById(R.id.gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView tv =(TextView)view.findViewById(R.id.tv_name);
					String name = tv.getText().toString();
					// Every grid tap is reported to statistics with the label text as the name
					// before any login check.
					AppUtils.appStatistics(appContext, "7", "30", "", name, "", "");
				// Items that need a login open sign-in when the user is logged out; otherwise a
				// preference flag defaulting to "false" decides between the disclaimer screen and
				// the partner session.
				if(name.equals("用药助手")){

					// Items that need a login open SignInActivity with request code ME_SIGNiN_RESULT_CODE. The
					// self-check images below use plain startActivity instead.
					if (!appContext.isUserLoginStatus()) {//还没登录
						Intent signIntent = new Intent(getActivity(), SignInActivity.class);
						startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
					}else {
						String hai = SharedPreferencesUtil.getPrefString("haijk","false");
						// "false", including the default when the flag was never stored, means the
						// service is not yet opened, so MianzeActivity is shown with the service
						// name and URL.
						if(hai.equals("false")){
							/**未开通*/
							Intent intent = new Intent(getActivity(), MianzeActivity.class);
							intent.putExtra("appName", "用药助手");
							intent.putExtra("url", sp.getString("haijk_url", "http://203.0.113.10/CloudHealth/web/mod_regimen.html"));
							startActivity(intent);
						}else {
							/**已开通*/
							ticketData = sp.getString("TICKET_DATA", "");
							// Passes an empty appName, so in handlerSessiondata only the "HAIJK"
							// key selects the page to open.
							getSessionData("", "HAIJK", sp.getString("haijk_url","http://203.0.113.10/CloudHealth/web/mod_regimen.html"));
						}
					}
				}else if(name.equals("综合问诊")){
					if (!appContext.isUserLoginStatus()) {//还没登录
						Intent signIntent = new Intent(getActivity(), SignInActivity.class);
						startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
					}else {
						String chunyuyisheng = SharedPreferencesUtil.getPrefString("chunyuyisheng","false");
						if(chunyuyisheng.equals("false")){
							/**未开通*/
							Intent intent  =new Intent(getActivity(), MianzeActivity.class);
							intent.putExtra("appName","春雨医生");
							intent.putExtra("url","");
							startActivity(intent);
						}else {
							/**已开通*/
							String time = String.valueOf(System.currentTimeMillis());
							// The key is built from the user uid and the same millisecond
							// timestamp later sent as the timestamp parameter, so both URL values
							// agree.
							String appkey = Getkey.spring(appContext.getUserUid(), time);
							Intent intent = new Intent(getActivity(), AppWebView1.class);
							// The URL comes from preference "chunyu_url" with a built-in default,
							// and gets app_key, user_id and timestamp appended as a query string.
							intent.putExtra("urls", sp.getString("chunyu_url", "http://www.chunyuyisheng.com/ehr/ask_service/") + "?app_key=" + appkey + "&user_id=" + appContext.getUserUid() + "&timestamp=" + time);
							System.out.println("chunyu_url-->" + sp.getString("chunyu_url", ""));
							intent.putExtra("title", getString(R.string.common_doc_question));
							startActivity(intent);
						}
					}
				}else if(name.equals("慢病管理")){
					// Opens the second-level list directly with menu type "man_bing_guan_li"; no
					// login is checked for this item.
					Intent intent1 = new Intent(getActivity().getApplicationContext(), SecondLevelPageSlowActivityNew.class);
					intent1.putExtra("second_level_page_menu_type", "man_bing_guan_li");
					startActivity(intent1);
				}else if(name.equals("妇幼保健")){
					ticketData = sp.getString("TICKET_DATA", "");
					ticketData = sp.getString("TICKET_DATA", "");
					if (!appContext.isUserLoginStatus()) {//还没登录
						Intent signIntent = new Intent(getActivity(), SignInActivity.class);
						startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
					}else {
						String yuer24xiaoshi = SharedPreferencesUtil.getPrefString("yuer24xiaoshi","false");
						if(yuer24xiaoshi.equals("false")){
							/**未开通*/
							Intent intent =new Intent(getActivity(), MianzeActivity.class);
							intent.putExtra("appName", "育儿24小时");
							intent.putExtra("url", sp.getString("yuer_url", "http://apitest.yuer24h.com/and_mobile"));
							startActivity(intent);
						}else {
							/**已开通*/
							ticketData = sp.getString("TICKET_DATA","");
							// The session request uses key "YE24H", which handlerSessiondata maps
							// to an H5 page with "#clinic" after the sessionData parameter.
							getSessionData("","YE24H",sp.getString("yuer_url","http://www.yuer24h.com/and_mobile"));
						}
					}
				}else if(name.equals("运动健身")){
					ticketData = sp.getString("TICKET_DATA", "");
					if (!appContext.isUserLoginStatus()) {//还没登录
						Intent signIntent = new Intent(getActivity(), SignInActivity.class);
						startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
					}else {
						 // Once logged in, launches PreLoadActivity through launcherAdlNew with
						 // the user uid as the account extra.
						 launcherAdlNew();
					}

				}else if(name.equals("体检服务")){
					Intent intent1 = new Intent(getActivity().getApplicationContext(), SecondLevelPageSlowActivityNew.class);
					intent1.putExtra("second_level_page_menu_type", "ti_jian_fu_wu");
					startActivity(intent1);
				}else if(name.equals("中医中药")){
					ticketData = sp.getString("TICKET_DATA", "");
					if (!appContext.isUserLoginStatus()) {//还没登录
						Intent signIntent = new Intent(getActivity(), SignInActivity.class);
						startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
					}else {
						String yizhongyi = SharedPreferencesUtil.getPrefString("yizhongyi","false");
						if(yizhongyi.equals("false")){
							/**未开通*/
							Intent intent =new Intent(getActivity(), MianzeActivity.class);
							intent.putExtra("appName","易中医");
							intent.putExtra("url",sp.getString("yizhongyi_url", "http://www.ezhongyi.com.cn/CMCC/index.html"));
							startActivity(intent);
						}else{
							/**已开通*/
							System.out.println("YZY-->"+sp.getString("yizhongyi_url",""));
							// Key "YZY" leads handlerSessiondata to open the URL titled 中医中药.
							getSessionData("","YZY",sp.getString("yizhongyi_url", "http://www.ezhongyi.com.cn/CMCC/index.html"));
						}
					}
				}else if(name.equals("疾病查询")){
					// Opens the disease database with flag 疾病查询; like the other non-partner items
					// it needs no login.
					Intent intent1 = new Intent(getActivity().getApplicationContext(),DeseaseDatabaseActivity.class);
					intent1.putExtra("flag","疾病查询");
					startActivity(intent1);
				}
				}

		});


	}
	/**
	 * Starts PreLoadActivity with the logged-in user's uid under the extra key
	 * "com.cmcc.jky.android.ACCOUNT".
	 */
	private void launcherAdlNew() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PreLoadActivity.class);
		intent.putExtra("com.cmcc.jky.android.ACCOUNT", appContext.getUserUid());
		startActivity(intent);
	}

	HomeButtonManager homeButtonManager;
	HomeGridViewAdapter gridViewAdapter;
	/**
	 * Rebuilds the button list from HomeButtonManager, appends the "more" button last, and reuses
	 * the existing adapter when there is one, so the grid keeps its adapter across refreshes.
	 */
	void refreshButtonArea(boolean isRefresh) {
		List<HomeButton> dataListTemp =homeButtonManager.initDataList(getActivity());
		dataListTemp.add(homeButtonManager.getLastMoreBtn());
		dataList = dataListTemp;

		if (gridViewAdapter != null) {
			gridViewAdapter.setData(dataList);
			gridViewAdapter.notifyDataSetChanged();

		} else {


			gridViewAdapter = new HomeGridViewAdapter(getActivity(), dataList);
			gridView.setAdapter(gridViewAdapter);


		}
	}



	/**
	 * Self-check images open sign-in when logged out; when logged in, the "ainijiankangwang" flag
	 * chooses the disclaimer screen or a session with key "ANJKW" and the matching skip URL.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
 	 		case R.id.self_check_more:
				Intent intent = new Intent(getActivity()
						.getApplicationContext(),
						SelfCheckActivity.class);
				startActivity(intent);
				break;
			case R.id.image1:
				// The ticket is reread before each partner launch so getSessionData works with the
				// latest stored value.
				ticketData = sp.getString("TICKET_DATA", "");
				if (!appContext.isUserLoginStatus()) {//还没登录
					Intent signIntent = new Intent(getActivity(), SignInActivity.class);
					startActivity(signIntent);
				} else {
					String ainijiankangwang = SharedPreferencesUtil.getPrefString("ainijiankangwang", "false");
					if (ainijiankangwang.equals("false")) {
						/**未开通*/
						Intent intent2 = new Intent(getActivity(), MianzeActivity.class);
						intent2.putExtra("appName","中医体质自测");
						// skipUrl1 is set by initSelfCheckData or getSessionData's self-check load
						// only when at least three entries arrived; before that it is null here.
						intent2.putExtra("url",skipUrl1);
						startActivity(intent2);
					} else {
						/**已开通*/
						getSessionData("中医体质自测", "ANJKW", skipUrl1);
					}
				}
				break;
			case R.id.image2:

				ticketData = sp.getString("TICKET_DATA", "");
				if (!appContext.isUserLoginStatus()) {//还没登录
					Intent signIntent = new Intent(getActivity(), SignInActivity.class);
					startActivity(signIntent);
				} else {
					String ainijiankangwang = SharedPreferencesUtil.getPrefString("ainijiankangwang", "false");
					if (ainijiankangwang.equals("false")) {
						/**未开通*/
						Intent intent2 = new Intent(getActivity(), MianzeActivity.class);
						intent2.putExtra("appName","疾病风险自测");
						intent2.putExtra("url",skipUrl2);
						startActivity(intent2);
					} else {
						/**已开通*/
						getSessionData("疾病风险自测", "ANJKW", skipUrl2);
					}
				}

				break;
			case R.id.image3:
				ticketData = sp.getString("TICKET_DATA", "");
				if (!appContext.isUserLoginStatus()) {//还没登录
					Intent signIntent = new Intent(getActivity(), SignInActivity.class);
					startActivity(signIntent);
				} else {
					String ainijiankangwang = SharedPreferencesUtil.getPrefString("ainijiankangwang", "false");
					if (ainijiankangwang.equals("false")) {
						/**未开通*/
						Intent intent2 = new Intent(getActivity(), MianzeActivity.class);
						intent2.putExtra("appName","生理年龄自测");
						intent2.putExtra("url",skipUrl3);
						startActivity(intent2);
					} else {
						/**已开通*/
						getSessionData("生理年龄自测", "ANJKW", skipUrl3);
					}
				}

				break;
			case R.id.health_news_more:
				// 进入更多新闻列表
				Intent newsIntent = new Intent(getActivity()
						.getApplicationContext(), AppWebViewNewsBack.class);
				// The news list page gets the user uid as its userid query value.
				newsIntent.putExtra("h5_url", StaticField.HOST_HTML + "/h5/index.html?userid=" + appContext.getUserUid());
				startActivity(newsIntent);
				break;
			case R.id.newsRelat:
				Intent intent1 = new Intent(getActivity()
						.getApplicationContext(), AppWebViewNewsBack.class);
				// The detail page is addressed by infoId1 plus the user uid and from=app; the same
				// pattern follows for rows two and three.
				intent1.putExtra("h5_url", StaticField.HOST_HTML + "/h5/infoDetail.html?infoid="+ infoId1 + "&userid="+ appContext.getUserUid()+"&from=app");
				startActivity(intent1);
				break;
			case R.id.newsLyTwo:
				Intent intent2 = new Intent(getActivity()
						.getApplicationContext(), AppWebViewNewsBack.class);
				intent2.putExtra("h5_url", StaticField.HOST_HTML + "/h5/infoDetail.html?infoid="+ infoId2 +"&userid="+ appContext.getUserUid()+"&from=app");
				startActivity(intent2);
				break;
			case R.id.newsLyThree:
				Intent intent3 = new Intent(getActivity()
						.getApplicationContext(), AppWebViewNewsBack.class);
				intent3.putExtra("h5_url", StaticField.HOST_HTML + "/h5/infoDetail.html?infoid="+ infoId3 +"&userid="+ appContext.getUserUid()+"&from=app");
				startActivity(intent3);
				break;
			case R.id.img_big:
				// The video list needs a login; it then passes both getUserId_2 and getUserUid as
				// query values.
				if(!appContext.isUserLoginStatus()) {
					Intent signIntent = new Intent(getActivity(), SignInActivity.class);
					startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
				}else {
					Intent newsIntent1 = new Intent(getActivity()
							.getApplicationContext(), VideoWebView.class);
					newsIntent1.putExtra("h5_url", StaticField.HOST_HTML + "/h5/videolist.html?userid=" + appContext.getUserId_2()+"&useruid="+ appContext.getUserUid());
					startActivity(newsIntent1);
				}
			default:
				break;
		}
	}
	/**
	 * 新闻数据
	 */
	private void getNewsData() {
		// Requests page "1" with page size "3", exactly the three rows the screen shows.
		BaseDto dto = new BaseDto();
		dto.setPageIndex("1");
		dto.setPageSize("3");
		HttpClient.post(URLs.URL_HOME_NEWSLIST, dto, new HttpCallback() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				NewsInfoResult menuTypeResult = JsonUtil.parseObject(httpResult.getResult(), NewsInfoResult.class);
				List<NewsInfo>newsInfoResult = new ArrayList<NewsInfo>();
				if (menuTypeResult != null) {
					newsInfoResult =menuTypeResult.getData();
					if(newsInfoResult.size()>=3){
						// The response is cached only when it holds at least three items, so a
						// short reply never replaces a usable cache.
						editor.putString("newsList", httpResult.getResult());
						editor.commit();
						title1.setText(newsInfoResult.get(0).getTitle());
						title2.setText(newsInfoResult.get(1).getTitle());
						title3.setText(newsInfoResult.get(2).getTitle());

						prase1.setText(newsInfoResult.get(0).getPraise());
						prase2.setText(newsInfoResult.get(1).getPraise());
						prase3.setText(newsInfoResult.get(2).getPraise());

						comment1.setText(newsInfoResult.get(0).getCommentnum());
						comment2.setText(newsInfoResult.get(1).getCommentnum());
						comment3.setText(newsInfoResult.get(2).getCommentnum());

						infoId1 = newsInfoResult.get(0).getInfoid();
						infoId2 = newsInfoResult.get(1).getInfoid();
						infoId3 = newsInfoResult.get(2).getInfoid();

						String imgUrl1 = newsInfoResult.get(0).getPictureurl();
						String imgUrl2 = newsInfoResult.get(1).getPictureurl();
						String imgUrl3 = newsInfoResult.get(2).getPictureurl();
						ImageLoader.getInstance().displayImage(imgUrl1, newsIcon, options);
						ImageLoader.getInstance().displayImage(imgUrl2, newsIcon2, options);
						ImageLoader.getInstance().displayImage(imgUrl3, newsIcon3, options);
						// Clears the app-wide refresh flag only after a full three-item update has
						// been shown.
						appContext.setHomeIsRefresh(false);
					}
				}
			}
			// On error nothing changes, so the cached or previous news stays on screen.
			@Override
			public void onError(HttpResult httpResult) {

			}
		});

	}

	/**
	 * Opens a partner page that needs a session: if the stored ticket is still usable it asks for
	 * session data directly, otherwise it first fetches a new ticket and then asks for session
	 * data with it; handlerSessiondata then picks the page from remoteAppKey or appName.
	 */
	private void getSessionData(final String appName,final String remoteAppKey,final  String url) {

		// hanlderUpdate reaches this call's handlerSessiondata through a local holder, so a later
		// tap cannot swap it while the ticket refresh is pending.
		final IResult[] sessionHandler = new IResult[1];
		// Handles the ticket refresh reply: on resultCode 0 it stores the new ticket and expiry,
		// then requests session data with the new ticket.
		hanlderUpdate = new IResult() {
			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				// Error replies of this kind are routed through the success parser with status
				// 200, so their jsonResult is still read for resultCode.
				onSuccessJSONObject(200, null, response);
			}
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
											JSONObject response) {
				String result;
				try {
					// the response carries the ticket, so only the status is logged
					System.out.println("getNewTicketData-->"+statusCode);
					// The reply's jsonResult field is itself a JSON string, so it is parsed a
					// second time to reach resultCode, resultMsg and dataMap.
					result = response.getString("jsonResult");
					JSONObject object = new JSONObject(result);
					int resultCode = object.getInt("resultCode");
					String msg = object.getString("resultMsg");
					if(resultCode==0){
						String ticketData = object.getJSONObject("dataMap").getString("ticketData");
						String expiryTime = object.getJSONObject("dataMap").getString("expiryTime");
						// Ticket and expiry are written and committed separately under TICKET_DATA
						// and TICKET_DATA_TIME, where later taps read them.
						sp.edit().putString("TICKET_DATA", ticketData).commit();
						sp.edit().putString("TICKET_DATA_TIME", expiryTime).commit();
						try {
							// The checked exception from the request is rethrown unchecked, so it
							// does not end in a toast.
							appContext.getSessionDataByTicketData(remoteAppKey, ticketData, sessionHandler[0],true);//获取SessionData
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}else{
						// Any non-zero resultCode from the ticket refresh ends with a toast and no
						// session request.
						showShortToast("认证信息获取失败，请检查网络！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("认证信息获取失败，请检查网络！");
				}
			}
			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
				showShortToast("认证信息获取失败，请检查网络！");
			}
		};
		// Handles the session reply: on resultCode 0 it reads the data field and opens H5Activity
		// with that session appended to the captured url.
		handlerSessiondata = new IResult() {
			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				onSuccessJSONObject(200, null, response);
			}

			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers,
											JSONObject response) {
				String result;
				try {
					// the response carries the session data, so only the status is logged
					System.out.println("getSessionDataByTicketData-->"+statusCode);
					result = response.getString("jsonResult");
					JSONObject object = new JSONObject(result);
					int resultCode = object.getInt("resultCode");
					String msg = object.getString("resultMsg");
					if(resultCode==0){
						String sessionData = object.getString("data");
						// Checks run in order: keys "YE24H", "ACJK", "YBF", "YZY", then the three
						// self-check appNames, then keys "XTGG", "SJKJ", "HAIJK"; self-check taps
						// send key "ANJKW", which matches none of the first four, so their appName
						// decides.
						if(remoteAppKey.equals("YE24H")){
							Intent intent = new Intent(getActivity(),H5Activity.class);
							intent.putExtra("h5_url", url + "?sessionData=" + sessionData+"#clinic");
							intent.putExtra("h5_title", "妇幼保健");
							startActivity(intent);
						}else if(remoteAppKey.equals("ACJK")){
							Intent intent = new Intent(getActivity(),H5Activity.class);
							intent.putExtra("h5_url", url + "?sessionData=" + sessionData);
							intent.putExtra("h5_title", "安测健康");
							startActivity(intent);
						}else if(remoteAppKey.equals("YBF")){
							Intent intent = new Intent(getActivity(),H5Activity.class);
							intent.putExtra("h5_url", url + "?sessionData=" + sessionData);
							intent.putExtra("h5_title", "医百分");
							startActivity(intent);
						}else if(remoteAppKey.equals("YZY")){
							Intent intent = new Intent(getActivity(),H5Activity.class);
							intent.putExtra("h5_url", url + "?sessionData=" + sessionData);
							intent.putExtra("h5_title", "中医中药");
							startActivity(intent);
						}  else if(appName.equals("生理年龄自测")){
							Intent intentTang = new Intent(getActivity(),H5Activity.class);
							intentTang.putExtra("h5_url", url + "&sessionData=" + sessionData);
							intentTang.putExtra("h5_title", "健康自测");
							startActivity(intentTang);
						} else if(appName.equals("中医体质自测")){
							Intent intent = new Intent(getActivity(),H5Activity.class);
							intent.putExtra("h5_url", url + "&sessionData=" + sessionData);
							intent.putExtra("h5_title", "健康自测");
							startActivity(intent);
						}else if(appName.equals("疾病风险自测")){
							Intent intent = new Intent(getActivity(),H5Activity.class);
							intent.putExtra("h5_url", url + "&sessionData=" + sessionData);
							intent.putExtra("h5_title", "健康自测");
							startActivity(intent);
						}
						else if(remoteAppKey.equals("XTGG")){
							Intent intentTang = new Intent(getActivity(),H5Activity.class);
							intentTang.putExtra("h5_url", url + "?sessionData=" + sessionData);
							intentTang.putExtra("h5_title", "血糖高管");
							startActivity(intentTang);
						} else if(remoteAppKey.equals("SJKJ")){
							Intent intentTang = new Intent(getActivity(),H5Activity.class);
							intentTang.putExtra("h5_url", url + "?sessionData=" + sessionData);
							intentTang.putExtra("h5_title", "赏金科技");
							startActivity(intentTang);
						}
						else if(remoteAppKey.equals("HAIJK")){
							Intent intentHai = new Intent(getActivity(),H5Activity.class);
							intentHai.putExtra("h5_url", url+"?sessionData="+sessionData);
							intentHai.putExtra("h5_title", "用药助手");
							startActivity(intentHai);
						}

					}
					else{
						// A non-zero resultCode whose message contains "权限" is only shown. Any
						// other message is treated as an expired login and opens sign-in with
						// request code ME_SIGNiN_RESULT_CODE.
						if(msg.contains("权限")){
							showShortToast(""+msg);
						}else{
							showShortToast("连接超时，请您重新登录");
							Intent signIntent = new Intent(getActivity(), SignInActivity.class);
							startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("认证信息获取失败，请检查网络！");
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers,
										  JSONObject response) {
				showShortToast("认证信息获取失败，请检查网络！");
			}
		};
		// The holder is filled before any request is sent, so hanlderUpdate always finds this
		// call's session callback.
		sessionHandler[0] = handlerSessiondata;
		// A true result lets the stored ticket be used directly; false sends it to
		// getNewTicketData for a replacement first.
		boolean isUpdate = new AuthenticationMethodUtils(getActivity()).checkTicketData();
		if(isUpdate){
			// Network availability is checked only on the direct path; the ticket refresh path
			// sends its request without this check.
			if(!NetworkHelper.isNetworkAvailable(getActivity())){
				showShortToast("认证信息获取失败，请检查网络！");
			}else{
				try {
					appContext.getSessionDataByTicketData(remoteAppKey, ticketData, handlerSessiondata,true);
				} catch (Exception e) {
					showShortToast("认证信息获取失败，请检查网络！");
					// The toast is shown first, then the failure is rethrown unchecked.
					throw new RuntimeException(e);
				}
			}
		}else{

			try {
				// The old ticket is sent with hanlderUpdate, whose success path chains on to the
				// session request.
				appContext.getNewTicketData(ticketData, hanlderUpdate,true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 广告图
	 */

	public class HomeFragmentPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// The pager's page count follows imageList, so it changes only when imageList is
			// replaced and the adapter is notified.
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Pages are the ImageViews themselves, so the key object returned by instantiateItem
			// is the view.
			return view==o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = imageList.get(position);


			// With no server pictures, the page keeps the click handler set in initViewPager; once
			// pictures exist, each page's handler follows the picture at the same position.
			if(adPictureList.size()>0){
				final AdPicture adPicture = adPictureList.get(position);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//资源统计
						if (!"".equals(adPicture.getImgurl().trim())) {
							// The statistics name is the trimmed image path without its first 16
							// characters, sent with the picture's id.
							String imageName = adPicture.getImgurl().trim().substring(16);
							AppUtils.appStatistics(appContext, "7", "501", adPicture.getId(), imageName, "", "");
						}

						//跳转
						if (adPicture.getType().equals("0")) {
							Intent shangchengIntent2 = new Intent(getActivity().getApplicationContext(),
									FavorableDetailsActivity.class);
							shangchengIntent2.putExtra("flag", "20");
							startActivity(shangchengIntent2);

						} else if (adPicture.getType().equals("1")) {
							Intent shangchengIntent2 = new Intent(getActivity().getApplicationContext(),
									FavorableDetailsActivity.class);
							shangchengIntent2.putExtra("flag", "4");
							startActivity(shangchengIntent2);
						} else if (adPicture.getType().equals("3")) {
							Intent shangchengIntent = new Intent(getActivity().getApplicationContext(),
									FindSecondFavorableActivity.class);
							shangchengIntent.putExtra("flag", "4");
							startActivity(shangchengIntent);
						} else {
							if (!appContext.isUserLoginStatus()) {//还没登录
								Intent signIntent = new Intent(getActivity().getApplicationContext(), SignInActivity.class);
								startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
							}else{

								Intent intent1 = new Intent(getActivity().getApplicationContext(), AppWebViewNewsBack.class);
								intent1.putExtra("h5_url", StaticField.HOST_HTML + "/h5/choujiang/choujiang.html?useruid=" + appContext.getUserUid());
								startActivity(intent1);
							}
						}
					}
				});
			}

			// The view is added to the container each time the pager instantiates its page, and
			// removed again in destroyItem.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page's own view: after the server's pictures replace the list, imageList no
			// longer holds it.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// pages are rebuilt when the server's pictures replace the placeholder
			return POSITION_NONE;
		}
	}

	/**
	 * 广告图
	 */
 	private final int[] imgs = { R.drawable.banner15 };
	/**
	 * Holds the last non-null parsed picture list; it starts empty, so the placeholder page keeps
	 * its own click handler until data arrives.
	 */
	List<AdPicture> adPictureList = new ArrayList<AdPicture>();
	/**
	 * Posts with no body; on success with a non-null list and an attached fragment, the carousel
	 * is rebuilt from it.
	 */
	private void getAdImgData() {
		HttpClient.post(URLs.URL_AD_PIC,null, new HttpCallback() {
			  @Override
			  public void onSuccess(HttpResult httpResult) {
 				  List<AdPicture> parsedList = JsonUtil.parseList(httpResult.getResult(), AdPicture.class);
				  Log.d("HomeFragment", "adPictureList" + parsedList);
				  // getActivity is null once the fragment is detached, and initViewpagerData needs
				  // it to create views, so late replies are dropped.
				  if(parsedList!=null && getActivity()!=null){
					  adPictureList = parsedList;
					  initViewpagerData(adPictureList);
				  }
 			  }
			  @Override
			  public void onError(HttpResult httpResult) {
 			  }
		});
	}
	/**
	 * Shows the self-check entries cached under "jian_kang_zi_ce", then always calls
	 * getSelfCheckData; fewer than three cached entries leave the texts, icons and skip URLs
	 * unchanged.
	 */
	private void initSelfCheckData() {
		String results = sp.getString("jian_kang_zi_ce", "");
  		if(StringUtils.notEmpty(results)){
			MenuTypeResult menuTypeResult = JsonUtil.parseObject(results, MenuTypeResult.class);
			if (menuTypeResult != null) {
				selfCheckDataList = menuTypeResult.getData();
				if(selfCheckDataList.size()>=3){
					text1.setText(selfCheckDataList.get(0).getAppName());
					text2.setText(selfCheckDataList.get(1).getAppName());
					text3.setText(selfCheckDataList.get(2).getAppName());

					skipUrl1 = selfCheckDataList.get(0).getAppUrl();
					skipUrl2 = selfCheckDataList.get(1).getAppUrl();
					skipUrl3 = selfCheckDataList.get(2).getAppUrl();
					// Logo paths from the server are appended to StaticField.HOST_HTML, unlike the
					// skip URLs, which are used as given.
					String url1 = StaticField.HOST_HTML+selfCheckDataList.get(0).getAppLogo();
					String url2 = StaticField.HOST_HTML+selfCheckDataList.get(1).getAppLogo();
					String url3 = StaticField.HOST_HTML+selfCheckDataList.get(2).getAppLogo();
					ImageLoader.getInstance().displayImage(url1, img1, selfOptions);
					ImageLoader.getInstance().displayImage(url2, img2, selfOptions);
					ImageLoader.getInstance().displayImage(url3,img3,selfOptions);
				}
 			}
		}
		getSelfCheckData();
	}
	/**
	 * 自测服务icon信息
	 */
	private List<AppInfoEntity> selfCheckDataList = new ArrayList<AppInfoEntity>();
	private String skipUrl1,skipUrl2,skipUrl3;
	/**
	 * Requests the app list for category "jian_kang_zi_ce"; any parsed reply is cached, but the
	 * screen is updated only when it has at least three entries.
	 */
	private void getSelfCheckData() {
		AppInfoEntity appInfoEntity = new AppInfoEntity();
		appInfoEntity.setAppcategory("jian_kang_zi_ce");
		HttpClient.post(URLs.URL_COMMON_SECOND_APPLIST, appInfoEntity, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				MenuTypeResult menuTypeResult = JsonUtil.parseObject(httpResult.getResult(), MenuTypeResult.class);
				if (menuTypeResult != null) {
 					selfCheckDataList = menuTypeResult.getData();
					// Unlike the news request, this caches the reply even when it has fewer than
					// three entries.
					editor.putString("jian_kang_zi_ce", httpResult.getResult());
					editor.commit();

					if(selfCheckDataList.size()>=3){
						text1.setText(selfCheckDataList.get(0).getAppName());
						text2.setText(selfCheckDataList.get(1).getAppName());
						text3.setText(selfCheckDataList.get(2).getAppName());

						skipUrl1 = selfCheckDataList.get(0).getAppUrl();
						skipUrl2 = selfCheckDataList.get(1).getAppUrl();
						skipUrl3 = selfCheckDataList.get(2).getAppUrl();
						String url1 = StaticField.HOST_HTML+selfCheckDataList.get(0).getAppLogo();
						String url2 = StaticField.HOST_HTML+selfCheckDataList.get(1).getAppLogo();
						String url3 = StaticField.HOST_HTML+selfCheckDataList.get(2).getAppLogo();
						ImageLoader.getInstance().displayImage(url1, img1, selfOptions);
						ImageLoader.getInstance().displayImage(url2, img2, selfOptions);
						ImageLoader.getInstance().displayImage(url3,img3,selfOptions);
					}
 				}
			}

			@Override
			public void onError(HttpResult httpResult) {
			}
		});
	}

	/**
	 * Reruns the three loads in the order the screen was first built; the service grid is not
	 * rebuilt here.
	 */
	private void refresh() {
		initData();
		getAdImgData();
		initSelfCheckData();
	}

	/**
	 * The receiver is registered on the host activity, which is why onDestroy unregisters it
	 * there.
	 */
	private void initFilter(){
		IntentFilter intentFilter =new IntentFilter();
 		intentFilter.addAction("action_homefregment_refresh");
		getActivity().registerReceiver(mBroadcastReceivers,intentFilter);
	}


	private BroadcastReceiver mBroadcastReceivers = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveBroadCast(intent);
		}
	};

	private void onReceiveBroadCast(Intent intent){
		if(null!=intent){
			// Only this action triggers a reload; the refresh flag is cleared before the reload
			// starts.
			if(intent.getAction().equals("action_homefregment_refresh")){
				appContext.setHomeIsRefresh(false);
				refresh();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling the timer stops new ticks once the views are gone, and nulling it lets the
		// null check guard a repeat call.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Drops any tick already queued, so handleMessage never runs against a pager from a
		// destroyed view.
		refreshHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceivers);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	Timer timer;

	/**
	 * Advances the carousel one page per tick and wraps to the first page after the last.
	 */
	public Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int totalcount = imageList.size();// 里面所有的图片;
			int currentItem = mViewPager.getCurrentItem();// 得到当前的图片
			// With 3 pages, current 1 gives 2 and current 2 gives 0; with only the placeholder,
			// current 0 gives 0, so the pager stays.
			int i = ((currentItem + 1) == totalcount) ? 0 : (currentItem + 1);// 循环图片
			mViewPager.setCurrentItem(i, true);
		}
	};
	class RefreshThread extends Thread {
		Handler handler;
		boolean flag = true;

		public RefreshThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			do {
				Message msg = Message.obtain();
				handler.sendMessage(msg);
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (flag);
		}

		public void stop_() {
			flag = false;
		}

		public void start_() {
			flag = true;
		}
	}

	/**
	 * Created in initViewPager and cleared and refilled by initViewpagerData; the adapter and
	 * refreshHandler both read it.
	 */
	private ArrayList<View> imageList;// 滑动的图片集合

	private Handler viewPageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int totalcount = imageList.size();// 里面所有的图片;
				int currentItem = mViewPager.getCurrentItem();// 得到当前的图片
				int i = ((currentItem + 1) == totalcount) ? 0 : (currentItem + 1);// 循环图片
				mViewPager.setCurrentItem(i, true);
				break;
			}
		}
	};

	/**
	 * Only onPageSelected acts; it moves the active dot to the selected page.
	 */
	private class ViewPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			int len = indicatorHolder.getChildCount();
			// Every other dot is set inactive first, so exactly one dot ends up active after the
			// selected one is set.
			for (int i = 0; i < len; i++) {
				if (i != position) {
					((ImageView) indicatorHolder.getChildAt(i))
							.setImageResource(R.drawable.intro_indicator_inactive);
				}
			}
			((ImageView) indicatorHolder.getChildAt(position))
					.setImageResource(R.drawable.intro_indicator_active);
		}
	}
}
