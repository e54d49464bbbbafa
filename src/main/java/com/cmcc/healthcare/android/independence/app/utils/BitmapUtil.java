/*
 * Center-crops a bitmap from Universal Image Loader to the aspect ratio of a target ImageSize. It
 * cuts equal margins from the dimension that is too long and returns the cropped region as a new
 * bitmap, without scaling.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * 对大图进行居中裁剪，裁剪出符合目标图片大小比例的效果
 */
public class BitmapUtil {

    public static Bitmap getBitmap(Bitmap loadedImage, ImageSize targetImageSize) {
        Rect rect = new Rect();
        int width = loadedImage.getWidth();
        int height = loadedImage.getHeight();
        float imgp = width * 1.0f / height;
        float tagetp = targetImageSize.getWidth() * 1.0f / targetImageSize.getHeight();
        float rs = imgp / tagetp;
        // rs of 1 or more means the source is relatively wider, so the sides are trimmed. For
        // 400x200 to 100x100: correctWidth is 200, offset is 200, and the crop keeps x from 100 to
        // 300. An odd offset leaves one extra pixel because of integer halving.
        if (rs >= 1) {
            int correctWidth = height * targetImageSize.getWidth() / targetImageSize.getHeight();
            int offset = Math.abs(width - correctWidth);
            rect.left = offset / 2;
            rect.right = width - offset / 2;
            rect.top = 0;
            rect.bottom = height;
        } else if (rs < 1) {
            // The source is relatively taller, so the same calculation is applied to height and
            // rows are trimmed equally from top and bottom.
            int correctHeight = width * targetImageSize.getHeight() / targetImageSize.getWidth();
            int offset = Math.abs(height - correctHeight);
            rect.left = 0;
            rect.right = width;
            rect.top = offset / 2;
            rect.bottom = height - offset / 2;
        }
        return Bitmap.createBitmap(loadedImage, rect.left, rect.top, rect.width(), rect.height());
    }

}
