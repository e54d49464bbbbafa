/*
 * Checks that the scan screen decodes a QR code from camera preview frames and hands its text to
 * the result screen. Plain text is shown in a text view; an address is loaded into a web view and
 * the text view is hidden. frame draws a code into a synthetic NV21 frame. scan first feeds an
 * empty frame, then the coded one, and returns the intent the scan screen started, which each test
 * uses to build the result screen.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cmcc.healthcare.android.independences.R;

/** The scan screen reads a QR code off the camera's preview frames. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /** a camera preview frame (NV21) showing the QR code of text: black modules on white */
    public static byte[] frame(Camera camera, String text) throws Exception {
        // The code is drawn at half the preview height on each side so it fits inside the frame
        // with a margin. For a 640×480 preview the requested code is 240×240. The UTF-8 hint lets
        // non-Latin text be encoded.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height / 2, size.height / 2,
                java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane, so it
        // needs width×height×3/2 bytes, for example 460800 for 640×480.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 0xff);
        // Chroma bytes set to 0x80 are neutral, so only the luma plane, white at 0xff, carries the
        // image the decoder reads.
        java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
        // These offsets centre the code: a 240-pixel code in 640×480 starts at left 200, top 120.
        int left = (size.width - qr.getWidth()) / 2, top = (size.height - qr.getHeight()) / 2;
        // Each dark module sets one luma byte, at row top+y and column left+x, to 16, which is
        // video black.
        for (int y = 0; y < qr.getHeight(); y++)
            for (int x = 0; x < qr.getWidth(); x++)
                if (qr.get(x, y))
                    nv21[(top + y) * size.width + left + x] = 16;
        return nv21;
    }

    private static Intent scan(CaptureActivity capture, String text) throws Exception {
        Camera.Size size = capture.camera.getParameters().getPreviewSize();
        // A uniform frame has no code in it, so the screen must stay open. This shows that
        // finishing is caused by the decode and not by any preview callback.
        shadowOf(capture.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // nothing in sight yet
        assertTrue(!capture.isFinishing());
        shadowOf(capture.camera).invokePreviewCallback(frame(capture.camera, text));
        assertTrue(capture.isFinishing());
        // getNextStartedActivity hands over, and consumes, the intent started just before the
        // screen finished.
        return shadowOf(capture).getNextStartedActivity();
    }

    @Test
    public void scanTabShowsTheTextOfAScannedCode() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Intent shown = scan(capture, "血压 128/82");
        assertEquals(CaptureResultActivity.class.getName(), shown.getComponent().getClassName());
        CaptureResultActivity result = Robolectric.buildActivity(CaptureResultActivity.class, shown).setup().get();
        TextView content = (TextView) result.findViewById(com.example.test3.R.id.content);
        assertEquals("血压 128/82", content.getText().toString());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void aScannedAddressIsOpened() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Intent shown = scan(capture, "http://127.0.0.1:1/h5/page.html");
        CaptureResultActivity result = Robolectric.buildActivity(CaptureResultActivity.class, shown).setup().get();
        WebView web = (WebView) result.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:1/h5/page.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, result.findViewById(com.example.test3.R.id.content).getVisibility());
    }
}
