/*
 * Asks the update server whether a newer version exists and reports the answer to an
 * IGetVersionListener. The public getVersion starts an AsyncTask that gathers app info, posts
 * parameters from getEncryptParams through HttpUtils.post, parses the reply with
 * VersionDataParser, and maps the outcome to onGetNewVersion, onGetNoVersion or onError on the
 * main thread. Only one task is tracked at a time, and starting another cancels the previous one.
 * A protected overload makes the same request synchronously and returns the ResultInfo to its
 * caller.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;
import android.os.AsyncTask;

import cn.dradaria.upgrade.constants.ErrorCode;
import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.parser.VersionDataParser;
import cn.dradaria.upgrade.util.InfoCollect;
import cn.dradaria.upgrade.util.NuLog;

import java.io.IOException;

/**
 * HTTP请求管理器
 */
public class HttpRequestManager {
    public static final String TAG = "HttpRequestManager";
    private AsyncTask<Object, Object, ResultInfo> mHttpRequestTask;

    /**
     * Outcome of one check: errorCode 0 means versionData holds a parsed reply; any other value is
     * an ErrorCode constant, and versionData then stays null.
     */
    public class ResultInfo {
        public VersionData versionData = null;
        public int errorCode = 0;
    }

    public synchronized void getVersion(final Context context, final String appKey,
            final String spaceKey, final IGetVersionListener listener) {
        // The public entry always uses the plain check-version URL; the config URL is reached only
        // through the private overload with the flag set.
        getVersion(context, appKey, spaceKey, listener, false);
    }

    private synchronized void getVersion(final Context context, final String appKey,
            final String spaceKey, final IGetVersionListener listener,
            final boolean isGetVersionMatchWithRandom) {
        // Cancelling the previous task means its listener gets no callback, because AsyncTask
        // calls onCancelled instead of onPostExecute for a cancelled task.
        if (mHttpRequestTask != null) {
            mHttpRequestTask.cancel(true);
        }
        mHttpRequestTask = new AsyncTask<Object, Object, ResultInfo>() {
            @Override
            protected void onPostExecute(ResultInfo result) {
                super.onPostExecute(result);
                // A null result comes from missing app info or a cancelled task, and the listener
                // is not told in either case.
                if (result == null || listener == null) {
                    NuLog.e(TAG, "getVersion result null.");
                    return;
                }
                // Success splits on isUpdate: true goes to onGetNewVersion and false to
                // onGetNoVersion, so errorCode 0 with isUpdate false yields onGetNoVersion.
                if (result.errorCode == 0 && result.versionData.isUpdate()) {
                    listener.onGetNewVersion(result.versionData);
                } else if (result.errorCode == 0) {
                    listener.onGetNoVersion();
                } else {
                    listener.onError(result.errorCode);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected ResultInfo doInBackground(Object... params) {
                ResultInfo result = new ResultInfo();
                PostApkInfo appInfo = InfoCollect.getPostApkInfo(context);
                if (appInfo == null) {
                    NuLog.e(TAG, "create PostApkInfo instance fail.");
                    return null;
                }
                // Checked after gathering the app info, so a task cancelled in the meantime skips
                // the network call.
                if (isCancelled()) {
                    return null;
                }
                String jsonResult;
                try {
                    jsonResult = HttpUtils.post(isGetVersionMatchWithRandom ?
                            HttpConstants.getVersionURLWithConfig() :
                            HttpConstants.getCheckVersionURL(),
                            appInfo.getEncryptParams(context, appKey, spaceKey),
                            appKey, spaceKey);
                    NuLog.d(TAG, "(respone)" + jsonResult);
                    // HttpUtils.post returns this marker undecoded for an HTTP 599 reply, so it
                    // must be caught before parsing.
                    if (jsonResult != null && jsonResult.equals(HttpUtils.SERVER_BUSY)) {
                        result.errorCode = ErrorCode.CHECK_UPDATE_SERVER_BUSY;
                        NuLog.w(TAG, "(error) server_busy");
                        return result;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    NuLog.w(TAG, "(error) net error");
                    result.errorCode = ErrorCode.NET_ERROR;
                    return result;
                }
                // A null body from post, as returned for an unexpected status code, is handed to
                // the parser as it is; a null parse result becomes CHECK_VERSION_PARSE_ERROR.
                VersionData versionData = VersionDataParser.parse(jsonResult);
                if (versionData == null) {
                    result.errorCode = ErrorCode.CHECK_VERSION_PARSE_ERROR;
                    NuLog.w(TAG, "parse VersionData error");
                } else {
                    result.versionData = versionData;
                    result.errorCode = 0;
                }
                return result;
            }
        };
        // Runs on the shared thread pool so this check is not queued behind other AsyncTasks on
        // the serial executor.
        mHttpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
    }

    /**
     * Blocking variant that runs on the caller's thread. It treats any exception as NET_ERROR and
     * has no busy-marker branch. Success is signalled by the default errorCode of 0.
     */
    protected ResultInfo getVersion(Context context, PostApkInfo appInfo, String appKey,
            String spaceKey) {
        if (appInfo == null) {
            return null;
        }
        ResultInfo result = new ResultInfo();
        String jsonResult = null;
        try {
            jsonResult = HttpUtils.post(HttpConstants.getCheckVersionURL(),
                    appInfo.getEncryptParams(context, appKey, spaceKey),
                    appKey, spaceKey);
            NuLog.d(TAG, "JsonResult:" + jsonResult);
        } catch (Exception e) {
            e.printStackTrace();
            result.errorCode = ErrorCode.NET_ERROR;
            return result;
        }
        VersionData versionData = VersionDataParser.parse(jsonResult);
        if (versionData == null) {
            result.errorCode = ErrorCode.CHECK_VERSION_PARSE_ERROR;
        } else {
            result.versionData = versionData;
        }
        return result;
    }
}
