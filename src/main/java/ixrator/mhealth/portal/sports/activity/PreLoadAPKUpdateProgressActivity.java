/*
 * Downloads an update package from the URL in the "downloadsite" extra on a background thread,
 * showing progress in a horizontal bar, then opens the system installer on it. The file goes to
 * the external cache directory, or the internal cache when that is unavailable, and is overwritten
 * each time. Failures, including a missing URL, replace the text with the error message.
 */
package ixrator.mhealth.portal.sports.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（extra "downloadsite"）并显示进度，完成后打开安装界面
 */
public class PreLoadAPKUpdateProgressActivity extends Activity {

    private ProgressBar mProgressBar;
    private TextView mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("版本更新");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 30, 30, 30);
        mText = new TextView(this);
        mText.setText("正在下载...");
        layout.addView(mText);
        // The horizontal style draws a determinate bar whose default maximum of 100 matches the
        // percent computed below.
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        layout.addView(mProgressBar);
        setContentView(layout);
        final String url = getIntent().getStringExtra("downloadsite");
        // Network I/O cannot run on the main thread, so the download gets its own thread.
        new Thread() {
            @Override
            public void run() {
                download(url);
            }
        }.start();
    }

    private void download(String url) {
        final File apk = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "update.apk");
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // -1 when the server sends no length; progress then stays at 0.
            final int total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buf = new byte[4096];
            int len, done = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                // 100L keeps the product in long: 25,000,000 bytes done times 100 is
                // 2,500,000,000, past the int range, and divided by a 30,000,000-byte total gives
                // 83.
                final int percent = total > 0 ? (int) (done * 100L / total) : 0;
                // Views may only be touched on the UI thread; one update is posted per chunk read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setProgress(percent);
                    }
                });
            }
            // Closed before the installer starts so every byte is on disk; the later closeQuietly
            // then meets an already closed stream.
            out.close();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                    // The activity closes once the installer is launched.
                    finish();
                }
            });
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mText.setText("下载失败：" + e.getMessage());
                }
            });
        } finally {
            // Runs on success and failure alike; the connection is released last.
            FileUtils.closeQuietly(out);
            FileUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
