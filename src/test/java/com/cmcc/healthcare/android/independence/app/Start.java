/*
 * Runs either as a JUnit test or, through main, as a plain program whose exit status is 0 only if
 * the test passed. start() launches each activity itself from the intent the previous one asked
 * for, because Robolectric records started activities without creating them. Between steps, time
 * is moved on the main looper: settle() jumps half a second of looper time, and wait() also sleeps
 * in real time so that answers from HTTP threads get posted. findShown() returns only a shown
 * view, and collectTexts() skips hidden subtrees.
 */
package com.cmcc.healthcare.android.independence.app;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.constants.SharedPreferencesKeys;
import com.cmcc.healthcare.android.independences.R;

import portal.PortalServer;

/**
 * The start: runs the app under Robolectric as a device would, with the stand-in portal server on
 * 127.0.0.1 and the setting (host_url, html_url) pointing at it. It launches the launcher
 * (SplashActivity), lets the splash run, walks through what appears (first run: the three intro
 * pages and their start button, then MainActivity and its four tabs), prints each screen's
 * visible texts and writes a PNG of each to target/start-*.png. It only plays the device: taps,
 * swipes and waits.
 *
 * Run: see README.md ("The start").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Output folder for the PNGs, taken from the start.out system property, or "target" when that
     * property is unset.
     */
    private static final File OUT = new File(System.getProperty("start.out", "target"));

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        // Only failures are printed, each with its stack trace. Any failure makes the exit code 1.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        PortalServer server = PortalServer.start();
        try {
            AppContext app = (AppContext) RuntimeEnvironment.getApplication();
            // Both settings are stored before the launcher starts, so whatever the app reads from
            // them during start-up points at this server.
            app.preferences.edit().putString(SharedPreferencesKeys.HOST_URL, server.base())
                    .putString(SharedPreferencesKeys.HOST_HTML, server.base()).commit();
            System.out.println("server: " + server.base());

            // the launcher, as the home screen starts it
            Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            show("splash", splash);
            // Moves the looper clock on by three seconds so delayed work posted by the splash
            // runs. The activity the splash then asks for is only recorded, which is why
            // getNextStartedActivity and launch follow.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash).getNextStartedActivity();

            Activity welcome = launch(next);
            ViewPager pager = (ViewPager) welcome.findViewById(R.id.intro_flipper);
            // Takes one screenshot per page the adapter reports, each after settle() lets the page
            // change finish.
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page);
                settle();
                show("intro-" + (page + 1), welcome);
            }
            // Searches only views actually shown, so if the id also exists on a page the pager
            // keeps off screen, that copy is passed over.
            View startButton = findShown(pager, R.id.intro_start);
            System.out.println("tap: start");
            startButton.performClick();
            next = shadowOf(welcome).getNextStartedActivity();

            Activity main = launch(next);
            wait(main);
            // The four bottom tabs are clicked in order. Each gets time for its server answers
            // before its screenshot is taken.
            int[] tabs = { R.id.tab_rb_1, R.id.tab_rb_2, R.id.tab_rb_3, R.id.tab_rb_4 };
            for (int i = 0; i < tabs.length; i++) {
                TextView tab = (TextView) main.findViewById(tabs[i]);
                System.out.println("tap: " + tab.getText());
                tab.performClick();
                wait(main);
                show("main-tab-" + (i + 1), main);
            }
        } finally {
            server.stop();
        }
    }

    private static Activity launch(Intent intent) {
        Class<? extends Activity> cls;
        try {
            // The activity class is resolved by name from the intent's component. An unknown name
            // becomes an IllegalStateException.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before any screenshot.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void settle() {
        // Advances the main looper's clock by 500 ms and runs the tasks due in that time, with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets the server's answers come back (up to 3 s). */
    private static void wait(Activity activity) throws InterruptedException {
        // Thirty rounds of 100 ms real sleep, about 3 s in all, each followed by running what is
        // queued on the main looper, so replies posted by HTTP threads get handled. settle() then
        // runs delayed UI work.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    private static View findShown(View root, int id) {
        // isShown() is true only when the view and all its ancestors are visible and attached to a
        // window.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the screen's visible texts and writes its PNG. */
    private static void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")"
                + (texts.length() == 0 ? "\n   (no text)" : texts));
        OUT.mkdirs();
        // The bitmap is at least 1 by 1 pixel because createBitmap refuses a zero width or height,
        // which a view that was never laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is filled white first so transparent parts of the window come out white in
        // the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File(OUT, "start-" + name + ".png");
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   " + file.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view hides its whole subtree, so nothing below it is collected.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText reports its hint instead. The hint may itself be null, hence the
            // null check below.
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                // Texts are trimmed and their line breaks turned into spaces, so each text stays
                // on one output line.
                texts.append("\n   ").append(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
