/*
 * Sends encoded parameters to the update server over HTTP POST and turns the reply into decoded
 * text. post writes the body and reads either the normal or the error stream depending on the
 * status code. It then hands the text to CommonUtils.decodeResult with the same appKey and
 * spaceKey used to encode the request. postReport adds parameter encoding and a ReportResponse
 * check on top of post.
 */
package cn.dradaria.upgrade.http;

import android.text.TextUtils;

import cn.dradaria.upgrade.model.ReportResponse;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.NuLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Http请求工具类
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Marker that post returns for status 599 in place of a decoded body; callers compare against
     * it.
     */
    public static final String SERVER_BUSY = "server_busy";

    /**
     * Returns true only when all inputs are present and the server reply passes
     * ReportResponse.isOK; encoding, network and parse failures are logged and give false.
     */
    public static boolean postReport(Map<String, Object> params, String url, String appKey,
            String spaceKey) {
        if (params == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(appKey)
                || TextUtils.isEmpty(spaceKey)) {
            return false;
        }
        boolean ret = false;
        try {
            String enParam = CommonUtils.getInstance().encodeParam(params, appKey, spaceKey);
            String jsonResult = HttpUtils.post(url, enParam, appKey, spaceKey);
            NuLog.w(TAG, "post json string:" + jsonResult);
            ret = ReportResponse.isOK(jsonResult);
        } catch (IOException e) {
            e.printStackTrace();
            NuLog.w(TAG, "e:" + e.getMessage());
        } catch (Exception e) {
            NuLog.w(TAG, "e:" + e.getMessage());
        }

        return ret;
    }

    public static String post(String uri, String params, String appKey, String spaceKey)
            throws IOException {
        DataOutputStream dos = null;
        String httpContent = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(uri);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            // Both timeouts are 5000 ms, so a silent server fails with an IOException after about
            // five seconds in either phase.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            dos = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low byte of each char, so params is sent as single-byte
            // text.
            dos.writeBytes(params);
            dos.flush();

            int httpResponseCode = conn.getResponseCode();
            NuLog.d(TAG, "HttpResponseCode:" + httpResponseCode);

            // Status handling: 200 reads the body, 600 reads the error stream and still passes it
            // on for decoding, 599 yields SERVER_BUSY, and any other code leaves httpContent null
            // so post returns null.
            if (httpResponseCode == 200) {
                InputStream ips = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(ips);
                StringBuilder buffer = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // readLine drops line terminators, so each line gets a newline back; a
                    // two-line reply ends up with a newline after each of its lines.
                    buffer.append(line).append("\n");
                }

                httpContent = buffer.toString();
                ips.close();
            } else if (httpResponseCode == 600) {
                InputStream ips = conn.getErrorStream();
                BufferedInputStream bis = new BufferedInputStream(ips);
                StringBuilder buffer = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    buffer.append(line).append("\n");
                }
                ips.close();
                httpContent = buffer.toString();
                NuLog.e(TAG, "encrypt 600 Error!!!:" + buffer.toString());
            } else if (httpResponseCode == 599) {
                httpContent = SERVER_BUSY;
            }
            if (httpResponseCode != 200) {
                NuLog.e(TAG, "getVersion error response code is " + httpResponseCode);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            NuLog.e(TAG, "getVersion error " + e.getMessage()
                    + "  check whether you network traffic is normal?");
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            NuLog.e(TAG, "getVersion error " + e.getMessage() + "  network is not available?");
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        NuLog.d(TAG, "httpContent:" + httpContent);
        // An empty body is treated like no body and gives null; only the busy marker skips
        // decoding.
        if (httpContent != null && !TextUtils.isEmpty(httpContent)) {
            if (!httpContent.equals(SERVER_BUSY)) {
                return CommonUtils.getInstance().decodeResult(httpContent, appKey, spaceKey);
            } else {
                return httpContent;
            }
        }

        return null;
    }
}
