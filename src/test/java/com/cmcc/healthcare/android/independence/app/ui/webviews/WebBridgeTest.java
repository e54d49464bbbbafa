/*
 * Calls the web screens' bridge methods directly, as their pages would, against a portal serving
 * /static and a freshly signed-up user whose uid setUp keeps. Each test checks what the screen
 * loads and what each bridge call starts: other web screens, sign-in for a result and the page
 * loaded after it, the share window with a screenshot file, and finishing on closeWebview. URLs
 * given with the portal.example host are expected to load against server.base(), as the asserts
 * show.
 */
package com.cmcc.healthcare.android.independence.app.ui.webviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.cmcc.healthcare.android.independence.app.ui.activity.IntegralActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.MainActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.ShareWindowActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.SignInActivity;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;
import com.cmcc.healthcare.android.independence.app.ui.fragment.HomeFragment;
import com.cmcc.healthcare.android.independences.R;

import portal.PortalServer;

/** The web screens' "demo" bridge, called as their pages call it; the pages load through the setting. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private Me me;
    private PortalServer server;
    /**
     * The signed-up user's uid, which the page URLs and bridge calls are expected to carry.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        me = new Me("/static");
        server = me.server;
        uid = me.signUpAndIn(Me.MOBILE, Me.PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the last URL loaded by the screen's WebView; the id differs per screen, R.id.webView
     * or R.id.webview.
     */
    private static String loaded(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void newsPageFromHomeAnswersItsPageCallsAndSharesAScreenshot() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        Me.started(main);
        home.getView().findViewById(R.id.health_news_more).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        AppWebViewNewsBack news = Robolectric.buildActivity(AppWebViewNewsBack.class, next).setup().get();
        // The news page URL carries the user's uid as userid.
        assertEquals(server.base() + "/static/h5/index.html?userid=" + uid, loaded(news, R.id.webView));

        // chunyu must open AppWebView1 with a urls extra containing the uid as user_id.
        news.chunyu();
        next = shadowOf(news).getNextStartedActivity();
        assertEquals(AppWebView1.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("urls").contains("user_id=" + uid));
        news.baoXiang();
        assertEquals(IntegralActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());

        // login starts sign-in for a result; a result with loginResult "true" makes the page load
        // the URL passed to login, moved onto server.base().
        news.login("http://portal.example/static/h5/jifen.html");
        Intent signIn = shadowOf(news).getNextStartedActivityForResult().intent;
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(news).receiveResult(signIn, 0, new Intent().putExtra("loginResult", "true"));
        assertEquals(server.base() + "/static/h5/jifen.html", loaded(news, R.id.webView));

        // shareDialog saves a screenshot and passes its file path to the share window; a non-empty
        // file shows the capture was written.
        news.shareDialog("1", "健康资讯", "http://portal.example/static/h5/index.html");
        Intent share = shadowOf(news).getNextStartedActivity();
        assertEquals(ShareWindowActivity.class.getName(), share.getComponent().getClassName());
        File shot = new File(share.getStringExtra("path"));
        assertTrue(shot.length() > 0);

        ShareWindowActivity window = Robolectric.buildActivity(ShareWindowActivity.class, share).setup().get();
        // The weixin button sends the screenshot through a system chooser that wraps ACTION_SEND
        // with the file as its stream, and the window then finishes.
        window.findViewById(R.id.weixin).performClick();
        Intent chooser = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(shot), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(window.isFinishing());

        news.closeWebview();
        assertTrue(news.isFinishing());
    }

    @Test
    public void videoPageSharesAndCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoWebView.class)
                .putExtra("h5_url", "http://portal.example/static/h5/videolist.html?useruid=" + uid);
        VideoWebView video = Robolectric.buildActivity(VideoWebView.class, intent).setup().get();
        assertEquals(server.base() + "/static/h5/videolist.html?useruid=" + uid, loaded(video, R.id.webview));
        video.shareDialog("0", "视频", "http://portal.example/static/h5/v.html", "好视频");
        Intent share = shadowOf(video).getNextStartedActivity();
        assertEquals(ShareWindowActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("好视频", share.getStringExtra("content"));
        video.closeWebview();
        assertTrue(video.isFinishing());
    }

    @Test
    public void circlePageSignsInThenReopensItsPageForTheUser() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleWebView.class)
                .putExtra("h5_url", "http://portal.example/static/h5/huati.html");
        CircleWebView circle = Robolectric.buildActivity(CircleWebView.class, intent).setup().get();
        assertEquals(server.base() + "/static/h5/huati.html", loaded(circle, R.id.webView));
        // login is given the page URL ending in uid=, which a successful sign-in reloads with the
        // uid appended.
        circle.login("http://portal.example/static/h5/huati.html?uid=");
        Intent signIn = shadowOf(circle).getNextStartedActivityForResult().intent;
        shadowOf(circle).receiveResult(signIn, 0, null); // sign-in left: the page stays
        assertEquals(server.base() + "/static/h5/huati.html", loaded(circle, R.id.webView));
        // Only a result with loginResult "true" reloads the page, now with the user's uid after
        // uid=.
        shadowOf(circle).receiveResult(signIn, 0, new Intent().putExtra("loginResult", "true"));
        assertEquals(server.base() + "/static/h5/huati.html?uid=" + uid, loaded(circle, R.id.webView));
        circle.closeWebview();
        assertTrue(circle.isFinishing());
    }
}
