/*
 * Runs a one-time intro in which a ViewPager pages through three guide images while a row of dots
 * tracks the selected page. A start button on the last page records that the intro was seen and
 * opens MainActivity. onCreate wires the page-change listener, sets the adapter and builds the
 * dots. Both the listener and initPagerCountUI go through setPageFlagHighlight, which depends on
 * the dot count matching mImageResources.length. The adapter inflates one page per position and
 * clears its bitmap when the pager drops it.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.ui.wiget.CircularImage;
import com.cmcc.healthcare.android.independence.app.utils.ViewUtils;
import com.cmcc.healthcare.android.independences.R;

public class WelcomActivity extends BaseActivity{

	/**
	 * Top margin copied onto each page image in instantiateItem.
	 */
	private int mTopMagin;
    /**
     * Index of the selected page, updated by the page-change listener.
     */
    private int mCurrentPage = 0;

    AppContext appContext;
	
	/**
	 * Guide pages in display order. The array length sets both the page count and the number of
	 * dots, and its last index is the page that gets the start button.
	 */
	private final int [] mImageResources =  new int[] {
        R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3
    };
	
	private LinearLayout indicatorHolder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcom_activity);
		
		appContext = (AppContext) getApplication();
		
		// Instantiate a ViewPager and a PagerAdapter.
        final ViewPager mViewPager = (ViewPager)findViewById(R.id.intro_flipper);
        indicatorHolder = (LinearLayout)findViewById(R.id.intro_dots);
        // onPageSelected moves the highlight and records the page; the two scroll callbacks are
        // left empty.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                setPageFlagHighlight(position);
                mCurrentPage = position;
            }
            
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        IntroPagerAdapter mAdapter = new IntroPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        // The dots are counted from mImageResources, not from the adapter, so the dots and the
        // pages stay in step only through that shared array.
        initPagerCountUI();
	}
	
	/**
     * Init the Page Count Flags
     */
    private void initPagerCountUI() {
        // Clearing first stops repeated calls from stacking extra dots.
        indicatorHolder.removeAllViews();
        for (int i=0; i<mImageResources.length; ++i) {
            addPageFlagDot();
        }
        // Page 0 is shown first, so its dot starts active.
        setPageFlagHighlight(0);
    }
    
    /**
     * Add a single dot to the indicatorHolder
     */
    private void addPageFlagDot() {
        ImageView iv = new CircularImage(this);
        // Each dot gets its width and height from dipToPx(8) and a left margin from dipToPx(10),
        // all set on LinearLayout params before the dot is added.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewUtils.dipToPx(this, 8),ViewUtils.dipToPx(this, 8));
        param.leftMargin = ViewUtils.dipToPx(this, 10);
        iv.setLayoutParams(param);
        indicatorHolder.addView(iv);
    }

    /**
     * highlight one point of the page flagers
     */
    private void setPageFlagHighlight(int focus) {
        // Walks every dot, so exactly one is active when focus is in range. An out-of-range focus
        // leaves all dots inactive.
        int childCount = indicatorHolder.getChildCount();
        for (int i=0; i<childCount; ++i) {
            if (i == focus) {
                ((ImageView)indicatorHolder.getChildAt(i)).setImageResource(R.drawable.intro_indicator_active);
            } else {
                ((ImageView)indicatorHolder.getChildAt(i)).setImageResource(R.drawable.intro_indicator_inactive);
            }
        }
    }
	
    private class IntroPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private IntroPagerAdapter() {
            this.inflater = getLayoutInflater();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by their own root view, because instantiateItem returns that view
            // itself.
            return view == o;
        }

        @Override
        public int getCount() {
            return mImageResources.length;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View instantiateItem(ViewGroup collection, int position) {
            // Inflated with a null parent; the view is attached to the pager container further
            // down with addView.
            View view = inflater.inflate(R.layout.intro_activity_page, null);

            ImageView iv  = (ImageView)view.findViewById(R.id.intro_image);

            // The image's params are cast to RelativeLayout params, so the page layout must place
            // the image in a RelativeLayout. Only the top margin is changed.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            if (lp != null) {
                lp.setMargins(lp.leftMargin, WelcomActivity.this.mTopMagin, lp.rightMargin, lp.bottomMargin);
                iv.setLayoutParams(lp);
            }
            iv.setImageResource(mImageResources[position]);

            // Only the last page shows the start button; on earlier pages the button keeps the
            // visibility set in the layout.
            if (position == mImageResources.length - 1) {
                ImageView button = (ImageView)view.findViewById(R.id.intro_start);
                button.setVisibility (View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startSignInActivity();
                    }
                });
            }

            // The image is stored as the page's tag so destroyItem can reach it without another
            // lookup.
            view.setTag(iv);
            collection.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            if (v != null) {
                ImageView iv  = (ImageView)v.getTag();
                if (iv != null) {
                    // Dropping the bitmap when the pager discards a page lets that image's memory
                    // be released.
                    iv.setImageBitmap(null);
                }
                container.removeView(v);
            }
        }

    }
    
    /**
     * commit writes false to the show_intro preference synchronously before MainActivity starts.
     * finish then removes this screen, so pressing back does not return to the intro.
     */
    private void startSignInActivity() {
        // At this time, you've finished the tutorial for the first time.  If the user
        // visits again, you don't want it to show the tutorial again.
        // So, set a flag indicating the tutorial has been visited.
        appContext.preferences.edit().putBoolean("com.cmcc.healthcare.android.independence.app.show_intro", false).commit();

        // start MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        
        finish();
    }
    
}
