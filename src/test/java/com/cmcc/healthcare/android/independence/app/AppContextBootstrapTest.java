/*
 * Checks the state that the application's onCreate leaves behind: both static context fields, the
 * default crash handler, the config, preferences feeding HomeButtonManager, the download, log and
 * cache folders, an in-memory JSON cache, an initialised ImageLoader, and the registration
 * broadcast the push client sends to the app's own receiver.
 */
package com.cmcc.healthcare.android.independence.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.cmcc.healthcare.android.independence.app.entity.HomeButtonManager;
import com.cmcc.healthcare.android.independence.app.http.StaticField;
import com.cmcc.healthcare.android.independence.app.utils.CrashHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import ixrator.mhealth.portal.sports.basic.MapApplication;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application that Robolectric creates from the manifest runs its onCreate through, on a device
 * with its storage mounted and no network, so the start-up prefetches of onCreate reach no server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppContextBootstrapTest {

    @Test
    public void onCreateSetsUpPrefsFoldersCachesImageLoaderAndPush() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        assertSame(app, MapApplication.mContext);
        assertSame(app, AppContext.context);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        // preferences and config
        assertNotNull(app.appConfig);
        // With userConfig holding the two entries "1,2", HomeButtonManager must build exactly two
        // items from these preferences.
        app.preferences.edit().putString("userConfig", "1,2").commit();
        assertEquals(2, new HomeButtonManager().initDataList(app).size());
        assertNotNull(app.defaultBitmap);

        // folders
        for (String path : new String[] { StaticField.DOWNLOAD_PATH, StaticField.LOG_PATH, StaticField.CACHE_PATH }) {
            // The path doubles as the failure message, naming the folder that is missing.
            assertTrue(path, new File(path).isDirectory());
        }

        // memory cache
        JSONObject json = new JSONObject().put("resultCode", 0);
        assertTrue(app.putCache("k", json));
        // assertSame requires the very object that was stored, not an equal copy.
        assertSame(json, app.getCache("k"));

        assertTrue(ImageLoader.getInstance().isInited());

        // the push client registered and told the app's receiver
        Intent registration = null;
        // Keeps the last registration broadcast among all those the app sent. Its category must be
        // the package name, and it must carry a registration id.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                registration = intent;
            }
        }
        assertNotNull(registration);
        assertTrue(registration.hasCategory(app.getPackageName()));
        assertNotNull(registration.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
    }
}
