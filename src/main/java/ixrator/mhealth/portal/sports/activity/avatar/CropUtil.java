/*
 * Turns the image behind a URI into a JPEG file at a given path, rotated first when asked, so the
 * cropper can read it from disk. Any failure returns null.
 */
package ixrator.mhealth.portal.sports.activity.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropUtil {

    /**
     * 把uri指向的图片按rotate度旋转后存为cachePath（JPEG），供裁剪使用
     *
     * @return 生成的文件，读图失败时为null
     */
    public static File makeTempFile(Context context, Uri uri, String cachePath, int rotate) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode, and that case is reported as
            // null rather than as an exception.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return null;
            }
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                // With this matrix, createBitmap sizes the result to the rotated bounds, so a
                // rotation of 90 or 270 swaps width and height; true turns on filtering.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            File file = new File(cachePath);
            FileOutputStream out = new FileOutputStream(file);
            // Written at JPEG quality 90; FileOutputStream replaces any file already at cachePath.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
