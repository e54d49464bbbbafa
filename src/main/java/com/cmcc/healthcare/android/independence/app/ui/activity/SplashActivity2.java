/*
 * Second splash for returning users: it shows a downloaded splash image when the file at
 * FileUtil.sphImagePath exists and a bundled drawable otherwise. It holds the screen for two
 * seconds, then routes to the welcome screen or the main screen.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.db.Sql_Lite;
import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.FileUtil;
import com.cmcc.healthcare.android.independences.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;

public class SplashActivity2 extends BaseActivity {
    SharedPreferences sp;
    AppContext appContext;
    TextView tvVersion;
    AlphaAnimation aa;
    private RelativeLayout ll;
    private String encryptNewPwd;
    private String mUserName;
    private String mUserPwd;
    private String pwd1;
    BitmapUtils bitmapUtils;
    private ImageView sphImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.splash_activity2, null);
        setContentView(view);
        ll = (RelativeLayout) view.findViewById(R.id.ll_splash);
        sphImage = (ImageView) findViewById(R.id.splash_image);
        appContext = (AppContext) getApplication();
        sp = appContext.preferences;

        File file = new File(FileUtil.sphImagePath);

        if (file.exists()) {
            // decodeFile returns null when the file cannot be decoded, and the image view then
            // shows nothing.
            Bitmap bit = BitmapFactory.decodeFile(FileUtil.sphImagePath);

            sphImage.setImageBitmap(bit);
        } else {

            sphImage.setImageResource(R.drawable.splash_bg3);
        }

        // Alpha runs from 1.0 to 1.0, so nothing visibly changes; the 2000 ms animation serves
        // only as a delay before afterSplash.
        aa = new AlphaAnimation(1.0f, 1.0f);
        aa.setDuration(2000);
        view.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                afterSplash();
            }
        });
    }

    /**
     * Re-reads show_intro with the same default of true. When it is true, the local database is
     * wiped and WelcomActivity opens; otherwise MainActivity opens. Either way this activity
     * finishes.
     */
    private void afterSplash() {
        boolean show = appContext.preferences.getBoolean(
                "com.cmcc.healthcare.android.independence.app.show_intro", true);
        if (show) {
            // 删除前端数据库数据
            Sql_Lite sqLite = new Sql_Lite(this);
            sqLite.delete_all_database();
            sqLite.close();
            openActivity(WelcomActivity.class);
            finish();
        } else {
            openActivity(MainActivity.class);
            finish();
        }
    }

}
