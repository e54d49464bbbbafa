/*
 * A process-wide singleton whose cache key is the last path segment of a URL. The in-memory map
 * has no size limit, and on disk the same segment is hashed to find the file.
 */
package ixrator.mhealth.portal.sports.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;

/**
 * 头像等图片的加载：先查内存缓存，再查本地图片目录（文件名为名字的MD5）
 */
public class ImageUtil {

    private static final String IMG_DIR = Environment.getExternalStorageDirectory() + "/ishang_image";
    private static ImageUtil sInstance;
    private final HashMap<String, Bitmap> sHardBitmapCache = new HashMap<String, Bitmap>();

    public static synchronized ImageUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ImageUtil();
        }
        return sInstance;
    }

    public HashMap<String, Bitmap> getSHardBitmapCache() {
        return sHardBitmapCache;
    }

    public Drawable loadBitmap(ImageView holder, String url, String tag, int mode) {
        // The key is everything after the last slash, so "a/b/c.png" gives "c.png"; when there is
        // no slash, lastIndexOf returns -1 and the whole string is used.
        String name = url.substring(url.lastIndexOf("/") + 1);
        Bitmap bitmap = sHardBitmapCache.get(name);
        if (bitmap == null) {
            File file = new File(IMG_DIR, Encrypt.getMD5Str(name));
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
            // If the file is missing or cannot be decoded, this returns null and leaves the
            // ImageView unchanged.
            if (bitmap == null) {
                return null;
            }
            // Only bitmaps that decoded successfully are added to the map.
            sHardBitmapCache.put(name, bitmap);
        }
        holder.setImageBitmap(bitmap);
        return new BitmapDrawable(holder.getResources(), bitmap);
    }
}
