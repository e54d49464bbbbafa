/*
 * Builds the discovery screen: it inflates the layout, wires the tiles and the search button,
 * shows the first cached news title, and sets up a banner carousel. onCreateView must call
 * initViews first, because setNewsContent and initViewPager read the views and preferences it
 * assigns. A Timer posts to refreshHandler every 4 seconds, and the handler moves the ViewPager to
 * the next page on the main thread. onDestroyView stops the timer and drops queued messages. Taps
 * arrive in onClick, which picks the target activity and its extras by view id; the topic tile
 * first checks whether the user is logged in.
 */
package com.cmcc.healthcare.android.independence.app.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.entity.HomeButton;
import com.cmcc.healthcare.android.independence.app.entity.HomeButtonManager;
import com.cmcc.healthcare.android.independence.app.entity.NewsInfo;
import com.cmcc.healthcare.android.independence.app.entity.NewsInfoResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.ui.activity.AdIntroductionActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.FavorableDetailsActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.FindActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.FindSecondFavorableActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.HuodongActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.SelfCheckActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.SignInActivity;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseFragment;
import com.cmcc.healthcare.android.independence.app.ui.webviews.AppWebViewNewsBack;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CircularImage;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.StringUtils;
import com.cmcc.healthcare.android.independence.app.utils.ViewUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 发现页
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private RelativeLayout baikeRL, ziceRL, youhuiRL, huodongRL, shangchengRL;
	private RelativeLayout newsRL, toupiaoRL;
	private TextView newsContent;
	HomeButtonManager homeButtonManager;
	Timer timer;
	List<HomeButton> dataList;

	private EditText searchEdit;
	private ImageView btnSearch;
	private AppContext appContext;
	private SharedPreferences sp;

	//轮播图
	private ArrayList<View> imageList;
	private ViewPager mViewPager;
	private LinearLayout indicatorHolder;
	int adIndex = 0;
	/**
	 * Banner drawables; this array sets both the page count and the dot count. With one entry, the
	 * carousel has a single page and its only dot is hidden.
	 */
	private final int[] imgs = { R.drawable.banner13 };

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment, which lets the Timer thread move the pager safely. With 3 pages and current
	 * item 2, index wraps to 0; with the single banner, 0 + 1 == 1 == total, so it stays on 0.
	 */
	public Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int totalcount = imageList.size();
			int currentItem = mViewPager.getCurrentItem();
			int index = ((currentItem + 1) == totalcount ? 0 : (currentItem + 1));
			mViewPager.setCurrentItem(index, true);// 切换图片

		};
	};

	// 收到 what == 1 时切换到下一张图片
	private Handler viewPageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Same wrap-around as refreshHandler; messages with any other what value are
				// ignored.
				int totalcount = imageList.size();
				int currentItem = mViewPager.getCurrentItem();
				int index = ((currentItem + 1) == totalcount ? 0 : (currentItem + 1));
				mViewPager.setCurrentItem(index, true);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.findfragment, null);
		// Must come before setNewsContent and initViewPager, which use sp, newsContent, mViewPager
		// and indicatorHolder assigned here.
		initViews();
		setNewsContent();
		initViewPager();
		timer = new Timer();
		// First tick comes 4000 ms after creation and then every 4000 ms. run() executes on the
		// Timer's background thread, so it only sends a message instead of touching the ViewPager
		// directly.
		timer.schedule(new TimerTask() {
			public void run() {
				refreshHandler.sendEmptyMessage(0);
			}

		}, 4000, 4000);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// cancel stops future ticks, and removeCallbacksAndMessages(null) clears ticks already
		// queued, so no message reaches the pager after its view is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		refreshHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	private void initViewPager() {
		imageList = new ArrayList<View>();
		LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < imgs.length; i++) {
			ImageView iv = new ImageView(getActivity().getApplicationContext());
			iv.setBackgroundResource(imgs[i]);
			iv.setLayoutParams(img_params);
			// The tag stores the page index; the click listener reads it back into adIndex.
			iv.setTag(i);
			// instantiateItem sets its own listener on the same view, and that replaces this one
			// once the page enters the pager.
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) (v.getTag());
					adIndex = index;
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							AdIntroductionActivity.class);
					intent.putExtra("adType", "3");
					startActivity(intent);
				}
			});
			imageList.add(iv);
		}

		FindFragmentPagerAdapter adapter = new FindFragmentPagerAdapter();
		mViewPager.setAdapter(adapter);
		// One params object is shared by every dot: 8 dp square, with a 10 dp left margin set
		// inside the loop.
		LinearLayout.LayoutParams ind_params = new LinearLayout.LayoutParams(
				ViewUtils.dipToPx(getActivity().getApplicationContext(), 8),
				ViewUtils.dipToPx(getActivity().getApplicationContext(), 8));
		for (int i = 0; i < imgs.length; i++) {
			ImageView iv = new CircularImage(getActivity()
					.getApplicationContext());
			// Dot 0 starts active to match the pager's initial page 0; onPageSelected moves the
			// highlight later.
			if (i == 0) {
				iv.setImageResource(R.drawable.intro_indicator_active);
			} else {
				iv.setImageResource(R.drawable.intro_indicator_inactive);
			}

			ind_params.leftMargin = ViewUtils.dipToPx(getActivity()
					.getApplicationContext(), 10);
			iv.setLayoutParams(ind_params);
			indicatorHolder.addView(iv);
			// A lone dot carries no information, so it is hidden when there is only one banner.
			if (imgs.length == 1) {
				iv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化控件
	 * 
	 */
	public void initViews() {
		mViewPager = (ViewPager) rootView.findViewById(R.id.home_viewpager);
		appContext = (AppContext) getActivity().getApplicationContext();
		sp = appContext.preferences;
		indicatorHolder = (LinearLayout) rootView
				.findViewById(R.id.home_viewpager_dots);
		// Keeps the indicator dots in step with the visible page.
		mViewPager.setOnPageChangeListener(new ViewPageChangeListener());

		baikeRL = (RelativeLayout) rootView.findViewById(R.id.baikeRL);
		ziceRL = (RelativeLayout) rootView.findViewById(R.id.ziceRL);
		newsRL = (RelativeLayout) rootView.findViewById(R.id.newsRL);
		youhuiRL = (RelativeLayout) rootView.findViewById(R.id.youhuiRL);
		huodongRL = (RelativeLayout) rootView.findViewById(R.id.huodongRL);
		shangchengRL = (RelativeLayout) rootView.findViewById(R.id.shangchengRL);
		toupiaoRL = (RelativeLayout) rootView.findViewById(R.id.toupiaoRL);
		newsContent = (TextView) rootView.findViewById(R.id.newsContent);

		searchEdit = (EditText) rootView.findViewById(R.id.searchEdit);
		btnSearch = (ImageView) rootView.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		baikeRL.setOnClickListener(this);
		ziceRL.setOnClickListener(this);
		newsRL.setOnClickListener(this);
		youhuiRL.setOnClickListener(this);
		huodongRL.setOnClickListener(this);
		shangchengRL.setOnClickListener(this);
		toupiaoRL.setOnClickListener(this);
		homeButtonManager = new HomeButtonManager();
	}

	public class FindFragmentPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Page count equals imageList's size, which is imgs.length.
			return imageList.size();
		}

		//判断是否由对象生成页面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own view, as returned by instantiateItem.
			return arg0 == arg1;
		}

		/**
		 * 在ViewPager当中创建一个页面
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Reuses the prebuilt view rather than creating one; destroyItem removes it from the
			// container so it can be added again later.
			View view = imageList.get(position);
			if (imageList.size() > 0) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only page 0 navigates. With the single banner, every tap opens
						// FavorableDetailsActivity with flag "3".
						if (position == 0) {
							Intent shangchengIntent = new Intent(getActivity()
									.getApplicationContext(),
									FavorableDetailsActivity.class);
							shangchengIntent.putExtra("flag", "3");
							startActivity(shangchengIntent);
						}
					}
				});
			}
			container.addView(view);
			return view;
		}

		/**
		 * 在ViewPager当中销毁一个页面
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageList.get(position));
		}
	}

	/**
	 * Sends an empty message to the given handler, sleeps 4 seconds, and repeats while flag is
	 * true. stop_ ends the loop after the current sleep; start_ only sets the flag and does not
	 * restart a thread whose run has returned.
	 */
	class RefreshThread extends Thread {
		boolean flag = true;
		Handler handler;

		public RefreshThread(Handler handler) {
			this.handler = handler;
		}

		public void run() {
			// do-while sends at least one message even if stop_ was called before run.
			do {
				Message msg = Message.obtain();
				handler.sendMessage(msg);
				try {
					// An interrupt is only logged and the loop goes on, so only flag ends it.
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
	 * ViewPage左右切换监听类
	 * 
	 */
	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Resets every other dot, then marks the selected one; position indexes the dots
			// directly, so the dot count must equal the page count.
			int len = indicatorHolder.getChildCount();
			for (int i = 0; i < len; i++) {
				if (i != position) {
					ImageView iv = (ImageView) indicatorHolder.getChildAt(i);
					iv.setImageResource(R.drawable.intro_indicator_inactive);
				}
			}
			ImageView iv = (ImageView) indicatorHolder.getChildAt(position);
			iv.setImageResource(R.drawable.intro_indicator_active);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onClick(View v) {
		// The three offer tiles open the same activity and differ only in flag: youhuiRL sends 5,
		// huodongRL 3, shangchengRL 4.
		switch (v.getId()) {
		case R.id.youhuiRL:
			Intent huodongIntent = new Intent(getActivity()
					.getApplicationContext(), FindSecondFavorableActivity.class);
			huodongIntent.putExtra("flag", "5");
			startActivity(huodongIntent);
			break;
		case R.id.huodongRL:
			Intent huodongIntent2 = new Intent(getActivity()
					.getApplicationContext(), FindSecondFavorableActivity.class);
			huodongIntent2.putExtra("flag", "3");
			startActivity(huodongIntent2);
			break;
		case R.id.shangchengRL:
			Intent shangchengIntent = new Intent(getActivity()
					.getApplicationContext(), FindSecondFavorableActivity.class);
			shangchengIntent.putExtra("flag", "4");
			startActivity(shangchengIntent);
			break;
		case R.id.huatiRL:
			Intent huatiIntent = new Intent(getActivity(),
					HuodongActivity.class);
			huatiIntent.putExtra("flag", "0");
			startActivity(huatiIntent);
			break;
		// Same destination and adType as a banner tap in initViewPager.
		case R.id.baikeRL:
			Intent baikeIntent = new Intent();
			baikeIntent.setClass(getActivity(), AdIntroductionActivity.class);
			baikeIntent.putExtra("adType", "3");
			startActivity(baikeIntent);
			break;
		case R.id.ziceRL:
			Intent ziceIntent = new Intent(getActivity()
					.getApplicationContext(), SelfCheckActivity.class);
			startActivity(ziceIntent);
			break;
		case R.id.newsRL:
			Intent newsIntent = new Intent(getActivity()
					.getApplicationContext(), AppWebViewNewsBack.class);
			// The user id is appended to the page URL; for a uid of 42 the extra is HOST_HTML +
			// "/h5/index.html?userid=42".
			newsIntent.putExtra("h5_url", StaticField.HOST_HTML
					+ "/h5/index.html?userid=" + appContext.getUserUid());
			startActivity(newsIntent);
			break;

		case R.id.toupiaoRL:
			// A user who is not logged in goes to sign-in with request code ME_SIGNiN_RESULT_CODE. The topic list is
			// not opened on this tap.
			if (!appContext.isUserLoginStatus()) {
				Intent signIntent = new Intent(getActivity(),
						SignInActivity.class);
				startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
			} else {
				// For a logged-in user, opens the topic list page in the web view, with the user
				// id as the userid query parameter.
				Intent huaIntent = new Intent(getActivity()
						.getApplicationContext(), AppWebViewNewsBack.class);
				huaIntent.putExtra("h5_url", StaticField.HOST_HTML
						+ "/h5/topiclist.html?userid=" + appContext.getUserUid());
				startActivity(huaIntent);
			}

			break;
		case R.id.btnSearch:
			Intent intentSearch = new Intent(getActivity()
					.getApplicationContext(), FindActivity.class);
			// The typed text is passed as-is and may be empty; FindActivity receives it under
			// find_search_btn_name.
			intentSearch.putExtra("find_search_btn_name", searchEdit.getText()
					.toString());
			startActivity(intentSearch);
			break;
		}

	}
	
	private void setNewsContent(){
		// Reads the cached JSON news list stored under "newsList", with "" as the default when the
		// key is absent.
		String results = sp.getString("newsList", "");

		if (StringUtils.notEmpty(results)) {
			NewsInfoResult menuTypeResult = JsonUtil.parseObject(results,
					NewsInfoResult.class);
			List<NewsInfo> newsInfoResult = menuTypeResult.getData();
			// Only the first item's title is shown; with an empty list the text view keeps its
			// text from the layout.
			if(newsInfoResult.size() >= 1){
				newsContent.setText(newsInfoResult.get(0).getTitle());
			}
		}		
	}
}
