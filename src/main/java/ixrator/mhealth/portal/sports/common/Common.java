/*
 * Small storage helpers. They check that external storage is mounted, delete every database the
 * app owns, and copy one file to another through NIO channels.
 */
package ixrator.mhealth.portal.sports.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Common {

    public static boolean existSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 删除本应用的所有数据库
     */
    public static void clearDatabases(Context context) {
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
    }

    public static void copyUseChannel(File source, File target) throws IOException {
        // The input channel opens before the try, so if opening the target fails, the finally
        // still closes it while out stays null.
        FileChannel in = new FileInputStream(source).getChannel();
        FileChannel out = null;
        try {
            out = new FileOutputStream(target).getChannel();
            // The copy runs from position 0 through in.size() in one call, and the target is
            // truncated first because FileOutputStream overwrites.
            in.transferTo(0, in.size(), out);
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }
}
