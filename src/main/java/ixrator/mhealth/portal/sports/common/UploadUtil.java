/*
 * Sends one file plus optional text fields as a multipart POST on a new background thread,
 * reporting progress and the outcome through a single shared listener. uploadFile checks on the
 * caller's thread that the file exists. toUploadFile then writes one part per param entry, a file
 * part and the closing boundary. Because the instance is a singleton, the listener must be set
 * before any upload, and setting a new one replaces it for uploads still running.
 */
package ixrator.mhealth.portal.sports.common;

import com.cmcc.healthcare.android.independence.app.http.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以multipart/form-data上传文件，结果通过OnUploadProcessListener回调（在上传线程中）。
 * onUploadDone的code：1 成功（message为服务器返回内容），2 文件不存在，3 服务器出错
 */
public class UploadUtil {

    public static final int UPLOAD_SUCCESS_CODE = 1;
    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;
    private static final String TAG = "UploadUtil";
    private static UploadUtil uploadUtil;
    /**
     * Read on the upload thread at every callback, so replacing it mid-upload redirects the
     * remaining callbacks.
     */
    private OnUploadProcessListener onUploadProcessListener;

    public static synchronized UploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        return uploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    public void uploadFile(String filePath, final String fileKey, final String requestURL, final Map<String, String> param) {
        final File file = new File(filePath);
        if (!file.exists()) {
            // This callback runs synchronously on the calling thread, unlike the callbacks of the
            // upload itself.
            onUploadProcessListener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                toUploadFile(file, fileKey, requestURL, param);
            }
        }).start();
    }

    private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> param) {
        // A random UUID as the boundary makes a clash with bytes inside the file very unlikely.
        String boundary = UUID.randomUUID().toString();
        String end = "\r\n";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(HttpClient.toHost(requestURL)).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // Without a fixed-length or chunked streaming mode, HttpURLConnection buffers the
            // whole body before sending it, so progress counts bytes handed to that buffer.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            StringBuilder sb = new StringBuilder();
            if (param != null) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    // Each text part is "--boundary" CRLF, a Content-Disposition line, a blank
                    // line, the value and CRLF, with keys and values written as UTF-8 exactly as
                    // given.
                    sb.append("--").append(boundary).append(end);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(end).append(end);
                    sb.append(entry.getValue()).append(end);
                }
            }
            sb.append("--").append(boundary).append(end);
            sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"").append(file.getName()).append("\"").append(end);
            // The file part is always labelled image/jpeg, whatever the file contains.
            sb.append("Content-Type: image/jpeg").append(end).append(end);
            out.write(sb.toString().getBytes("UTF-8"));

            // initUpload receives the byte count before any file data is written. onUploadProcess
            // then receives running totals per 1024-byte read; a 2500-byte file reports 1024, 2048
            // and 2500.
            onUploadProcessListener.initUpload((int) file.length());
            InputStream is = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int len, curLen = 0;
            try {
                while ((len = is.read(bytes)) != -1) {
                    curLen += len;
                    out.write(bytes, 0, len);
                    onUploadProcessListener.onUploadProcess(curLen);
                }
            } finally {
                is.close();
            }
            // CRLF ends the file data, and "--boundary--" closes the body.
            out.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
            out.flush();
            out.close();

            // getResponseCode blocks until the server answers. Only 200 counts as success, so any
            // other status, including other 2xx codes, is reported with code 3.
            int res = conn.getResponseCode();
            if (res == 200) {
                InputStream input = conn.getInputStream();
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                try {
                    // The same 1024-byte buffer reads the whole reply into memory, and the reply
                    // is then decoded as UTF-8.
                    while ((len = input.read(bytes)) != -1) {
                        result.write(bytes, 0, len);
                    }
                } finally {
                    input.close();
                }
                onUploadProcessListener.onUploadDone(UPLOAD_SUCCESS_CODE, result.toString("UTF-8"));
            } else {
                onUploadProcessListener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + res);
            }
        } catch (Exception e) {
            Logger.e(TAG, "upload failed: " + e);
            // Any exception, such as a failed connect, write or read, is logged and reported with
            // code 3 and the exception's message.
            onUploadProcessListener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage());
        } finally {
            // conn is non-null once openConnection has returned, so from that point every path
            // disconnects.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A successful run calls initUpload, then onUploadProcess once per chunk, then onUploadDone; a
     * failure can reach onUploadDone without the other two.
     */
    public interface OnUploadProcessListener {
        void onUploadDone(int responseCode, String message);

        void onUploadProcess(int uploadSize);

        void initUpload(int fileSize);
    }
}
