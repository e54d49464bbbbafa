/*
 * Opens the camera while the activity is resumed and shows its preview on a SurfaceView. Each
 * preview frame is run through zxing's MultiFormatReader. The camera and the surface come up in
 * either order, so onResume and surfaceCreated each attach the preview display when the other part
 * already exists. The first decoded text is handed on once, and the activity then finishes.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import java.io.IOException;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcc.healthcare.android.independence.app.ui.base.BaseActivity;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫：打开摄像头预览，逐帧识别二维码/条形码(zxing)。
 * 结果放在extra "result"：为返回结果而打开时交回调用者，否则打开CaptureResultActivity显示。
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	Camera camera;
	private SurfaceHolder holder;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Set after the first successful decode so that later frames, which can still arrive before
	 * finish() takes effect, do not deliver a second result.
	 */
	private boolean decoded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		layout.addView(preview);
		TextView hint = new TextView(this);
		hint.setText("将二维码/条形码放入框内，即可自动扫描");
		hint.setPadding(30, 30, 30, 30);
		layout.addView(hint);
		setContentView(layout);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws RuntimeException when the camera is busy or unavailable; camera
			// stays null, so onPause skips the release.
			camera = Camera.open();
		} catch (RuntimeException e) {
			showShortToast("无法打开摄像头");
			return;
		}
		camera.setPreviewCallback(this);
		// When the surface already exists, for example on resume after a pause, surfaceCreated is
		// not called again, so the display is attached here.
		if (holder != null) {
			surfaceCreated(holder);
		}
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The preview callback is removed before release so no frame reaches onPreviewFrame
			// with a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				LogUtil.e(e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	/** 预览帧(NV21)：亮度平面交给zxing，识别不出就等下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoded || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// In an NV21 frame the first width*height bytes are the luminance plane, so the whole
		// frame can be read as a greyscale source without conversion.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			decoded = true;
			handleResult(result.getText());
		} catch (ReaderException e) {
			// 这一帧里没有可识别的码
		} finally {
			// The reader is reset after every attempt, whether it succeeded or failed, so state
			// kept by decodeWithState does not carry over to the next frame.
			reader.reset();
		}
	}

	private void handleResult(String result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		// getCallingActivity is non-null only when the activity was started for a result, so the
		// text is returned to that caller; otherwise the result screen is opened.
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, intent);
		} else {
			intent.setClass(this, CaptureResultActivity.class);
			startActivity(intent);
		}
		finish();
	}
}
