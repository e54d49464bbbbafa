/*
 * Sends one pedometer record to the server as a URL-encoded form POST and reports whether the
 * server answered 200. Every failure, including a null record, ends as false, and the connection
 * is released on every path.
 */
package ixrator.mhealth.portal.sports.pedo;

import com.cmcc.healthcare.android.independence.app.http.HttpClient;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ixrator.mhealth.portal.sports.bean.PedometorDataInfo;
import ixrator.mhealth.portal.sports.common.Logger;
import ixrator.mhealth.portal.sports.net.DataSyn;

/**
 * 上传计步数据：POST strHttpURL+"uploadBlePedo"（表单：deviceid, date, stepnum, distance, cal）
 */
public class UploadManager {

    private static final String TAG = "UploadManager";

    public static boolean uploadBlePedo(PedometorDataInfo pedo) {
        if (pedo == null) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            // The two text fields are URL-encoded while the numbers are sent as they are; a null
            // deviceId or date makes encode throw, which ends in the catch.
            String body = "deviceid=" + URLEncoder.encode(pedo.deviceId, "UTF-8")
                    + "&date=" + URLEncoder.encode(pedo.date, "UTF-8")
                    + "&stepnum=" + pedo.stepNum + "&distance=" + pedo.distance + "&cal=" + pedo.cal;
            conn = (HttpURLConnection) new URL(HttpClient.toHost(DataSyn.strHttpURL + "uploadBlePedo")).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            // The body is fully written and closed before getResponseCode sends the request and
            // reads the status.
            out.close();
            return conn.getResponseCode() == 200;
        } catch (Exception e) {
            // Only the exception's text is logged, and the upload counts as failed.
            Logger.e(TAG, "upload pedometer failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
