/*
 * Shows a banner ViewPager above three entries (topic, family circle and company circle), each
 * opening its screen only after a login check. A Timer fires every 4 seconds, and refreshHandler
 * moves the pager to the next page, wrapping to the first, while ViewPageChangeListener keeps the
 * dots in step. On resume it fetches notice flags and swaps each entry's icon between a plain and
 * a "news" image. imageList is shared by the pager adapter and both handlers. appContext is set in
 * initViewPager, which must run before clicks, onResume or checkNotice use it.
 */
package com.cmcc.healthcare.android.independence.app.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.entity.TopicNotice;
import com.cmcc.healthcare.android.independence.app.http.HttpCallback;
import com.cmcc.healthcare.android.independence.app.http.HttpClient;
import com.cmcc.healthcare.android.independence.app.http.HttpResult;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.http.URLs;
import com.cmcc.healthcare.android.independence.app.ui.activity.AdIntroductionActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.FamilyCircleActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.SignInActivity;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseFragment;
import com.cmcc.healthcare.android.independence.app.ui.webviews.CircleWebView;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CircularImage;
import com.cmcc.healthcare.android.independence.app.utils.JsonUtil;
import com.cmcc.healthcare.android.independence.app.utils.ViewUtils;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SelectTopicFragment extends BaseFragment implements View.OnClickListener {

    private View currentView;
    private AppContext appContext;

    /**
     * Holds the flags from the last reply that parsed, and is replaced on each such reply.
     */
    TopicNotice noticeBean;
    private RelativeLayout huatiRL;
    private RelativeLayout familyRL;
    private RelativeLayout companyRL;

    private ImageView huati_img;
    private ImageView family_img;
    private ImageView company_img;

    private ViewPager mViewPager;
    /**
     * Index of the last tapped banner page, written by the banner click listener.
     */
    int adIndex = 0;
    private LinearLayout indicatorHolder;
    /**
     * One drawable means one banner page, so the dots are hidden and the auto-advance always
     * computes page 0.
     */
    private final int[] imgs = {R.drawable.topic_theme};
    private ArrayList<View> imageList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.selecttopicfragment, null);

        initViews();
        initViewPager();

        // Advance the banner every 4 seconds
        timer = new Timer();

        // Fires first after 4000 ms and then every 4000 ms on the timer's own thread, which only
        // sends a message; the page change happens on the handler's thread. A new Timer is made
        // each time the view is created, and it is cancelled in onDestroyView.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                refreshHandler.sendEmptyMessage(0);

            }
        }, 4000, 4000);
        return currentView;
    }

    private SharedPreferences sp;

    private void initViewPager() {

        imageList = new ArrayList<View>();
        mViewPager = (ViewPager) currentView.findViewById(R.id.home_viewpager);
        // appContext is first assigned here rather than in initViews, and onClick, checkLogin,
        // onResume and checkNotice all read it.
        appContext = (AppContext) getActivity().getApplicationContext();
        sp = appContext.preferences;

        indicatorHolder = (LinearLayout) currentView.findViewById(R.id.home_viewpager_dots);
        mViewPager.setOnPageChangeListener(new ViewPageChangeListener());

        LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < imgs.length; i++) {
            ImageView iv = new ImageView(getActivity().getApplicationContext());
            iv.setBackgroundResource(imgs[i]);
            iv.setLayoutParams(img_params);
            // The tag stores the page index. The click listener reads it back into adIndex before
            // opening AdIntroductionActivity.
            iv.setTag(i);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    adIndex = index;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AdIntroductionActivity.class);
                    intent.putExtra("adType", "3");
                    startActivity(intent);
                }
            });
            imageList.add(iv);
        }

        // Set after imageList is filled, because getCount reads its size.
        mViewPager.setAdapter(new FindFragmentPagerAdapter());

        // One 8dp-square params object is shared by every dot, and each pass sets the same 10dp
        // left margin on it.
        LinearLayout.LayoutParams ind_params = new LinearLayout.LayoutParams(ViewUtils.dipToPx(
                getActivity().getApplicationContext(), 8), ViewUtils.dipToPx(getActivity().getApplicationContext(), 8));

        for (int i = 0; i < imgs.length; i++) {
            ImageView iv = new CircularImage(getActivity().getApplicationContext());
            // The first dot starts active to match the pager's initial page 0.
            if (i == 0)
                iv.setImageResource(R.drawable.intro_indicator_active);
            else
                iv.setImageResource(R.drawable.intro_indicator_inactive);
            ind_params.leftMargin = ViewUtils.dipToPx(getActivity().getApplicationContext(), 10);
            iv.setLayoutParams(ind_params);
            indicatorHolder.addView(iv);

            // With a single image the dot is hidden, as there is nothing to page between.
            if (imgs.length == 1)
                iv.setVisibility(View.GONE);
        }
    }

    public void initViews() {
        huatiRL = (RelativeLayout) currentView.findViewById(R.id.huatiRL);
        familyRL = (RelativeLayout) currentView.findViewById(R.id.familyRL);
        companyRL = (RelativeLayout) currentView.findViewById(R.id.companyRL);

        huati_img = (ImageView) currentView.findViewById(R.id.imgHuati);
        family_img = (ImageView) currentView.findViewById(R.id.imgFamily);
        company_img = (ImageView) currentView.findViewById(R.id.imgCompany);

        huatiRL.setOnClickListener(this);
        familyRL.setOnClickListener(this);
        companyRL.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.companyRL:
                if (checkLogin()) {
                    Intent companyIntent = new Intent(getActivity().getApplicationContext(), CircleWebView.class);
                    // The nickname is URI-encoded for the query string, and the page opens in
                    // CircleWebView through the h5_url extra.
                    companyIntent.putExtra("h5_url", StaticField.HOST_HTML + "/h5/qiyequan/qiye.html?uid=" + appContext.getUserUid() + "&nickname=" + Uri.encode(appContext.getUserNick()));
                    startActivity(companyIntent);
                }
                break;
            case R.id.familyRL:
                if (checkLogin()) {
                    // Unlike the other two entries, family circle opens a native screen instead of
                    // a web page.
                    Intent familyIntent = new Intent(getActivity(), FamilyCircleActivity.class);
                    startActivity(familyIntent);
                }
                break;
            case R.id.huatiRL:
                if (checkLogin()) {
                    Intent topicIntent = new Intent(getActivity().getApplicationContext(), CircleWebView.class);
                    topicIntent.putExtra("h5_url", StaticField.HOST_HTML + "/h5/huati.html?uid=" + appContext.getUserUid() + "&nickname=" + Uri.encode(appContext.getUserNick()));
                    startActivity(topicIntent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true when logged in. Otherwise it opens sign-in with request code ME_SIGNiN_RESULT_CODE and returns
     * false, so the caller skips navigation.
     */
    public boolean checkLogin() {
        boolean islogin = true;
        if (!appContext.isUserLoginStatus()) {
            islogin = false;
            Intent signIntent = new Intent(getActivity().getApplicationContext(), SignInActivity.class);
            startActivityForResult(signIntent, ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
        }
        return islogin;
    }


    Timer timer;

    /**
     * Computes the next page with wrap-around: with 3 pages, current 1 goes to 2 and current 2
     * goes back to 0. It is created without a looper argument, so it handles messages on the
     * looper of the thread that constructs the fragment.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int totalcount = imageList.size();
            int currentItem = mViewPager.getCurrentItem();
            int item = currentItem + 1 == totalcount ? 0 : currentItem + 1;

            mViewPager.setCurrentItem(item, true);
        }
    };

    private final class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Relies on one dot per page, since both come from loops over imgs. Every other dot is
            // set inactive, then the selected one is set active.
            int len = indicatorHolder.getChildCount();
            for (int i = 0; i < len; i++) {
                if (i != position)
                    ((ImageView) indicatorHolder.getChildAt(i)).setImageResource(R.drawable.intro_indicator_inactive);
            }
            ((ImageView) indicatorHolder.getChildAt(position)).setImageResource(R.drawable.intro_indicator_active);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the request when the stored user id is empty.
        if (!"".equals(appContext.getUserUid()))
            checkNotice();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the timer and dropping queued what-0 messages stops page changes once the
        // view is gone.
        if (timer != null)
            timer.cancel();
        refreshHandler.removeMessages(0);
    }

    public void checkNotice() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("uid", appContext.getUserUid());
        // Posts the user id. Errors are ignored, so the icons keep whatever image they already
        // had.
        HttpClient.post(URLs.CMCC_TOPIC_NOTICE, requestParams, new HttpCallback() {

            @Override
            public void onSuccess(HttpResult httpResult) {
                // For each flag, "1" selects the "news" variant of the icon and any other value
                // selects the plain one. A reply that does not parse leaves the icons as they are.
                noticeBean = JsonUtil.parseObject(httpResult.getResult(), TopicNotice.class);
                if (noticeBean == null) {
                    return;
                }
                Log.d("SelectTopic", "" + noticeBean.getCompanytopic());
                if ("1".equals(noticeBean.getCompanytopic())) {
                    company_img.setImageResource(R.drawable.company_image_news);
                } else {
                    company_img.setImageResource(R.drawable.company_image);
                }

                if ("1".equals(noticeBean.getFriendtopic())) {
                    family_img.setImageResource(R.drawable.family_image_news);
                } else {
                    family_img.setImageResource(R.drawable.family_image);
                }

                if ("1".equals(noticeBean.getSpecialtopic())) {
                    huati_img.setImageResource(R.drawable.btn_huati_find_news);
                } else {
                    huati_img.setImageResource(R.drawable.btn_huati_find);
                }
            }

            @Override
            public void onError(HttpResult httpResult) {

            }
        });
    }


    /**
     * Pages are the prebuilt views in imageList. instantiateItem adds one to the container and
     * returns the view itself as the key, which is why isViewFromObject compares by identity, and
     * destroyItem removes that same view.
     */
    public class FindFragmentPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = imageList.get(position);

            if (imageList.size() > 0) {

                // setOnClickListener replaces the listener set in initViewPager, so once a page is
                // instantiated a tap on it does nothing.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
            }

            // Each page reuses its prebuilt view rather than creating a new one, so destroyItem
            // must remove it before it can be added again.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(imageList.get(position));
        }
    }

    /**
     * Same wrap-around step as refreshHandler, but it reacts only to messages whose what is 1.
     */
    private Handler viewPageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int totalcount = imageList.size();
                    int currentItem = mViewPager.getCurrentItem();
                    currentItem = currentItem + 1 == totalcount ? 0 : currentItem + 1;

                    mViewPager.setCurrentItem(currentItem, true);

                    break;
            }
        }
    };

    /**
     * Sends an empty message to the given handler, then sleeps 4 seconds, repeating while flag is
     * true; the do-while sends at least one message. stop_ only clears the flag, so the loop ends
     * after the current sleep, and start_ sets it but does not start the thread.
     */
    class RefreshThread extends Thread {
        boolean flag = true;
        Handler handler;

        public RefreshThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            do {
                // Message.obtain leaves what at 0.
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

}
