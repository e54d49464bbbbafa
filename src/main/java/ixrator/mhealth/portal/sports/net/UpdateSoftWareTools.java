/*
 * Asks the server for its latest version and stores the returned name, notes and download address
 * in static fields. It then says whether that version is newer than the one passed in.
 * isNewVersionAvaliable makes a blocking request and hands the two version strings to
 * compareVersion, so it must run off the main thread. The static fields are only refreshed by a
 * successful response.
 */
package ixrator.mhealth.portal.sports.net;

import com.cmcc.healthcare.android.independence.app.http.HttpClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查服务器上的最新版本：GET strHttpURL+"checkVersion"，返回{"verName","verInfo","download"}
 */
public class UpdateSoftWareTools {

    public static String newVerName = "";
    public static String newVerInfo = "";
    public static String download = "";

    public static boolean isNewVersionAvaliable(String curVerName) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpClient.toHost(DataSyn.strHttpURL + "checkVersion")).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 counts as no update, and the fields keep whatever an
            // earlier call left in them.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                conn.disconnect();
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // verName is required: getString throws if it is absent, which the catch turns into
            // false. The other two fields fall back to an empty string.
            newVerName = json.getString("verName");
            newVerInfo = json.optString("verInfo");
            download = json.optString("download");
            return compareVersion(newVerName, curVerName) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 按点分的数字逐段比较版本号 */
    private static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\."), b = v2.split("\\.");
        // Compares up to the longer version, treating missing segments as 0, so "1.2" equals
        // "1.2.0" and "1.10" is newer than "1.9" because 10 > 9.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Each non-digit character becomes 0, so "2b" reads as 20; an empty segment, as in
            // "1..2", makes parseInt throw and the caller return false.
            int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "0")) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].replaceAll("\\D", "0")) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
}
