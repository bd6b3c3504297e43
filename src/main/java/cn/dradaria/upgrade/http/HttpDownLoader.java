/*
 * Downloads an update package over HTTP on an AsyncTask worker thread. When a partial ".temp" file
 * already exists, it resumes that file with a Range request, and once the body is fully written it
 * renames the file to its final name. doDownLoad starts a task after cancelling any previous one.
 * The task records the network type, then handleDownload calls doApkDownLoad and retries it after
 * IO failures while connectivity allows. A 200 reply that isn't taken as the file is parsed as a
 * JSON error, and a SIGN_KEY_USELESS code makes tryDownSignKeyUseless fetch fresh version data,
 * retarget the request and download again. Outcomes go both to IDownLoadListener and to the
 * request's mState.
 */
package cn.dradaria.upgrade.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.dradaria.upgrade.constants.ErrorCode;
import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.http.DownloadRequest.State;
import cn.dradaria.upgrade.http.HttpRequestManager.ResultInfo;
import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.InfoCollect;
import cn.dradaria.upgrade.util.NuLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDownLoader {
    public static final String TAG = "HttpDownLoader";
    
    /**
     * Internal result codes returned by doApkDownLoad and handleDownload, with 0 meaning success;
     * they steer the retry and refresh logic here, while the listener receives ErrorCode values
     * instead.
     */
    private static final int ERROR_SPACE_NOTENOUGH = 1;
    private static final int ERROR_DNSHIJACK_DOUBT = 2;
    private static final int ERROR_SIGNKEY_USELESS = 3;
    private static final int ERROR_NET = 4;
    private static final int ERROR_HTTP_OTHER = 5;
    private static final int ERROR_IO_EXCEPTION = 6;
    private static final int ERROR_CANCEL_PAUSE = 7;
    private static final int ERROR_FILESYSTEM_ERROR = 8;
    
    /**
     * Retry budget for IO failures; mReconnectTime is never reset within a task, so this cap
     * covers the re-download in tryDownSignKeyUseless as well as the first one.
     */
    private static final int RECONNECT_TIME = 2;
    /**
     * Milliseconds slept after an IO failure before connectivity is rechecked and the download
     * retried.
     */
    private static final int IO_TIME_OUT = 3500;
    
    private Context mContext;
    private DownLoadTask mDownLoadTask;
    
    /**
     * Used by tryDownSignKeyUseless to fetch fresh version data.
     */
    HttpRequestManager mHttpRequestManager = new HttpRequestManager();

    public HttpDownLoader(Context context) {
        this.mContext = context;
    }
    
    /**
     * cancel(true) sets the task's cancel flag and interrupts its thread; the loops stop at their
     * next isCancelled check, and onCancelled then marks the request paused.
     */
    public void cancel() {
        if(mDownLoadTask != null) {
            mDownLoadTask.cancel(true);
        }
    }
    
    /**
     * Any earlier task is cancelled before the new one is created, and the new task runs on the
     * shared thread pool instead of AsyncTask's serial executor; the Object argument is ignored by
     * doInBackground.
     */
    public void doDownLoad(DownloadRequest request, IDownLoadListener listener, String authId,
            String authKey) {
        if(mDownLoadTask != null) {
            mDownLoadTask.releaseDownload();
        }
        mDownLoadTask = new DownLoadTask(request, listener, authId, authKey);
        mDownLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object());
    }
    
    /**
     * Same effect as cancel(): both end in cancel(true) on the current task.
     */
    public void releaseDownload() {
        if(mDownLoadTask != null) {
            mDownLoadTask.releaseDownload();
        }
    }
    
    /**
     * One download attempt chain for a single request, listener and credential pair; its retry
     * counter and network snapshot live as long as the task.
     */
    private class DownLoadTask extends AsyncTask<Object, Object, Object> {
        
        private DownloadRequest mRequest;
        private IDownLoadListener mListener;
        
        // network type at start of download, -1 means none
        private int mNetWork = -1;

        /**
         * Recomputed after each IO failure in handleDownload, and a false value ends the retry
         * loop with ERROR_NET. If the task started with no network and only mobile is up now, no
         * branch assigns it, so the previous value, initially true, stands.
         */
        private boolean mNeedReconnect = true;
        /**
         * Counts retries made after IO failures, compared against RECONNECT_TIME.
         */
        private int mReconnectTime = 0;
        
        /**
         * Passed to getVersion only when the server reports the sign key unusable.
         */
        private String mAuthId;
        private String mAuthKey;
        
        public DownLoadTask(DownloadRequest request, IDownLoadListener listener, String authId,
                String authKey) {
            this.mRequest = request;
            this.mListener = listener;
            this.mAuthId = authId;
            this.mAuthKey = authKey;
        }
        
        public void releaseDownload() {
            cancel(true);
        }
        
        /**
         * Captures the network type once at the start so handleDownload can refuse to carry a
         * download begun on Wi-Fi over to mobile. Mobile is checked first, so if both report
         * connected the type is recorded as mobile. Only ERROR_SIGNKEY_USELESS leads to more work
         * here; other outcomes are handled where they arise, and onCancelled deals with pauses.
         */
        @Override
        protected Object doInBackground(Object... params) {
            String downLoadUrl = mRequest.getUrl();
            if (CommonUtils.getInstance().isMobileConnected(mContext)) {
                mNetWork = ConnectivityManager.TYPE_MOBILE;
            } else if (CommonUtils.getInstance().isWifiConnected(mContext)) {
                mNetWork = ConnectivityManager.TYPE_WIFI;
            } else {
                mNetWork = -1;
            }
            int apkDownRet = handleDownload(downLoadUrl);
            NuLog.e(TAG, "downloader res:" + apkDownRet);
            // A cancelled task skips the key refresh so it starts no new network request after a
            // pause.
            if (!isCancelled()) {
                if (apkDownRet == ERROR_SIGNKEY_USELESS) {
                    tryDownSignKeyUseless();
                }
            }
            return null;
        }
        
        /**
         * Performs one HTTP GET into <downloadPath><saveFileName>.temp and returns 0 or an ERROR_
         * code. Whether the temp file exists picks the branch: an existing file's length is the
         * resume offset and the reply must be 206, while a missing file needs a 200. In either
         * branch the reply must also carry FILE_CONTENT_TYPE. isRestart only chooses
         * onResumeDownload over onStartDownload, and both callers pass false.
         */
        private int doApkDownLoad(String apkUrl,boolean isRestart) {
            // Each branch overwrites this, and the check after the finally block forces it back to
            // this value whenever the task was cancelled.
            int result = ERROR_CANCEL_PAUSE;
            NuLog.d(TAG, "wifiConnected:"+CommonUtils.getInstance().isWifiConnected(mContext));
            NuLog.d(TAG, "mobileConnected:"+CommonUtils.getInstance().isMobileConnected(mContext));
            // Fails fast without opening a connection; ERROR_NET ends handleDownload's loop at
            // once because only ERROR_IO_EXCEPTION is retried.
            if (!CommonUtils.getInstance().isMobileConnected(mContext)
                    && !CommonUtils.getInstance().isWifiConnected(mContext)) {
                mRequest.mState = State.ERROR;
                NuLog.e(TAG, "no available network, download cancel.");
                if (mListener != null) {
                    mListener.onDownloadError(ErrorCode.NET_ERROR);
                }
                return ERROR_NET;
            }
            HttpURLConnection connection = null;
            RandomAccessFile outputStream = null;
            try {
                boolean shouldContinue = false;
                // Example: path "/sdcard/up/" and name "app.apk" give "/sdcard/up/app.apk.temp";
                // the parts are joined directly, so the path has to end with a separator.
                File desFile = new File(mRequest.getDownloadPath()
                        + mRequest.getSaveFileName() + ".temp");
                long start = 0;
                // The bytes already stored become the Range start; a 1,000,000-byte temp file
                // produces the header "bytes=1000000-".
                if (desFile.exists()) {
                    shouldContinue = true;
                    start = desFile.length();
                } else {
                    NuLog.i(TAG, "path:"
                            + mRequest.getDownloadPath()
                            + mRequest.getSaveFileName() + ".temp");
                    File parentDir = desFile.getParentFile();
                    // If the directory still can't be created, opening the RandomAccessFile below
                    // throws FileNotFoundException, which maps to ERROR_FILESYSTEM_ERROR.
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                }
                URL url = new URL(apkUrl);
                connection = (HttpURLConnection) url.openConnection();
                // No request body is sent; the request is actually made when getResponseCode is
                // first called below.
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                connection.setConnectTimeout(HttpConstants.HTTP_TIME_OUT);
                connection.setReadTimeout(HttpConstants.HTTP_READ_TIME_OUT);
                if (shouldContinue) {
                    connection.setRequestProperty("RANGE", "bytes="
                            + start + "-");
                }

                if (shouldContinue) {
                    // A resume is accepted only as 206 Partial Content with the expected type; a
                    // 206 with another type falls through and is reported as an HTTP error by the
                    // next branch.
                    if ((connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
                            && (HttpConstants.FILE_CONTENT_TYPE
                                    .equals(connection.getHeaderField(HttpConstants.HTTP_HEADER_CONTENT_TYPE)))) {
                        // Content-Length here counts only the remaining bytes, so the full size is
                        // the offset plus it; start 600 with 400 remaining gives 1000.
                        long currentLength = connection.getContentLength();
                        long totalLength = start + currentLength;
                        // The space check uses the request's own storage figure, not the server's
                        // length, and a non-positive figure is checked as 0.
                        long requestSpaceNeedStorage = mRequest.getStorageLimit();
                        if(requestSpaceNeedStorage <= 0){
                            requestSpaceNeedStorage = 0;
                        }
                        // Returns straight away, so the cancel override at the end is skipped; the
                        // finally block still closes the connection.
                        if (!CommonUtils.getInstance().isStorageEnough(requestSpaceNeedStorage)) {
                            NuLog.e(TAG, "break continue down space not enough");
                            connection.disconnect();
                            mRequest.mState = State.ERROR;
                            if ((mListener != null) && !isCancelled()){
                                mListener.onDownloadError(ErrorCode.DOWNLOAD_SPACE_NOT_ENOUGH);
                            }
                            return ERROR_SPACE_NOTENOUGH;
                        }
                        
                        // onStartDownload or onResumeDownload fires only on the move into RUNNING.
                        // A retry after an IO failure leaves mState at RUNNING and so does not
                        // announce the start again.
                        if ((mListener != null) && (mRequest.mState != State.RUNNING)
                                && !isRestart){
                            mListener.onStartDownload();
                        }
                        if ((mListener != null) && (mRequest.mState != State.RUNNING)
                                && isRestart){
                            mListener.onResumeDownload();
                        }
                        mRequest.mState = State.RUNNING;

                        // Opened read-write and positioned at the old length so new bytes go after
                        // the resumed part without truncating it.
                        outputStream = new RandomAccessFile(
                                desFile, "rw");
                        outputStream.seek(start);

                        InputStream is = connection.getInputStream();
                        byte buffer[] = new byte[4096];
                        int readSize = 0;
                        // A float so the percentage below is computed in floating point rather
                        // than truncated integer division.
                        float totalReadSize = 0;
                        int percent = 0;
                        int lastReportPercent = 0;
                        // Cancellation is checked only between reads, so a pause takes effect
                        // after the current buffer has been written.
                        while ((readSize = is.read(buffer)) != -1
                                && !isCancelled()) {
                            outputStream.write(buffer, 0, readSize);
                            totalReadSize += readSize;
                            
                            if (null != mListener) {
                                // Example: start 600, 200 bytes read this session and a total of
                                // 1000 give (800/1000)*100 = 80. Only a change in the integer
                                // percent is reported, so the listener gets at most one call per
                                // percentage step.
                                percent = (int) (((start + totalReadSize) / totalLength) * 100);
                                if (lastReportPercent != percent) {
                                    lastReportPercent = percent;
                                    mListener.onDownloadProgress(percent);
                                }
                            }
                        }
                        
                        // Closed before renaming so all writes are done; the second close in the
                        // finally block has no further effect.
                        outputStream.close();
                        is.close();
                        
                        // A cancelled download keeps its .temp file so the next attempt resumes
                        // from its length. A finished one is renamed to the save name, with
                        // ".patch" added for patch downloads.
                        if (!isCancelled()) {
                            String filePath;
                            mRequest.mState = State.COMPLETE;
                            if (mRequest.getIsPatch()) {
                                filePath = mRequest.getDownloadPath()
                                    + mRequest.getSaveFileName() + ".patch";
                                desFile.renameTo(new File(filePath));
                            } else {
                                filePath =  mRequest.getDownloadPath()
                                    + mRequest.getSaveFileName();
                                desFile.renameTo(new File(filePath));
                            }
                            if(mListener!=null){
                                mListener.onDownloadComplete(filePath);
                            }
                        }
                        // Also set when cancelled mid-stream; the check after the finally block
                        // turns that into ERROR_CANCEL_PAUSE.
                        result = 0;
                    } else if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        NuLog.e(TAG, "HTTP_RESPONSE_CODE_ERROR:"
                                + connection.getResponseCode());
                        mRequest.mState = State.ERROR;
                        if ((mListener != null) && !isCancelled()) {
                            mListener
                                    .onDownloadError(ErrorCode.DOWNLOAD_HTTP_CODE_OTHER);
                        }
                        result = ERROR_HTTP_OTHER;
                    } else {
                        InputStream is = connection.getInputStream();
                        BufferedInputStream bufferInput = new BufferedInputStream(
                                is);
                        StringBuilder stringBuilder = new StringBuilder();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(bufferInput));
                        String line = null;
                        while (((line = reader.readLine()) != null) && !isCancelled()) {
                            stringBuilder.append(line);
                            stringBuilder.append("\n");
                        }
                        String response = stringBuilder.toString();

                        is.close();
                        try {
                            // Only a code equal to SIGN_KEY_USELESS returns ERROR_SIGNKEY_USELESS
                            // without calling the listener, leaving doInBackground to refresh the
                            // request; any other code is reported as DOWNLOAD_HTTP_CODE_OTHER.
                            JSONObject json = new JSONObject(response);
                            int errorCode = json.getInt("code");
                            if (errorCode == ErrorCode.SIGN_KEY_USELESS) {
                                NuLog.e(TAG, "patch down sign key usless");
                                result = ERROR_SIGNKEY_USELESS;
                            } else {
                                mRequest.mState = State.ERROR;
                                if ((mListener != null) && !isCancelled()) {
                                    mListener.onDownloadError(ErrorCode.DOWNLOAD_HTTP_CODE_OTHER);
                                }
                                result = ERROR_HTTP_OTHER;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mRequest.mState = State.ERROR;
                            NuLog.e(TAG, "download JSONException ERROR_DNS_HIJACK_DOUBT");
                            if ((mListener != null) && !isCancelled()) {
                                mListener
                                        .onDownloadError(ErrorCode.NET_ERROR);
                            }
                            result = ERROR_DNSHIJACK_DOUBT;
                        }
                    }
                } else {
                    // Fresh download: start is 0 here, so the progress formula below reduces to
                    // bytes read divided by Content-Length.
                    if ((connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                            && (HttpConstants.FILE_CONTENT_TYPE
                                    .equals(connection.getHeaderField(HttpConstants.HTTP_HEADER_CONTENT_TYPE)))) {
                        long totalLength = connection.getContentLength();
                        long requestSpaceNeedStorage = mRequest.getStorageLimit();
                        // Negative storage figures are checked as 0.
                        if(requestSpaceNeedStorage<0){
                            requestSpaceNeedStorage = 0;
                        }
                        if (CommonUtils.getInstance().isStorageEnough(requestSpaceNeedStorage)) {
                            if ((mListener != null) && (mRequest.mState != State.RUNNING)
                                    && !isRestart){
                                mListener.onStartDownload();
                            }
                            if ((mListener != null) && (mRequest.mState != State.RUNNING)
                                    && isRestart){
                                mListener.onResumeDownload();
                            }
                            mRequest.mState = State.RUNNING;
                            // The temp file is new, so writing starts at offset 0 without a seek.
                            outputStream = new RandomAccessFile(desFile, "rw");
                            InputStream is = connection.getInputStream();
                            // This branch reads in 40960-byte chunks, ten times the resume
                            // branch's buffer.
                            byte buffer[] = new byte[40960];
                            int readSize = 0;
                            float totalReadSize = 0;
                            int percent = 0;
                            int lastReportPercent = 0;
                            // Cancellation is checked between reads, as in the resume branch.
                            while ((readSize = is.read(buffer)) != -1 && !isCancelled()) {
                                outputStream.write(buffer, 0, readSize);
                                totalReadSize += readSize;
                                if ((mListener != null) && !isCancelled()) {
                                    percent = (int) (((start + totalReadSize) / totalLength) * 100);
                                    if (percent != lastReportPercent) {
                                        lastReportPercent = percent;
                                        mListener.onDownloadProgress(percent);
                                    }
                                }
                            }
                            // Closed before the rename; the finally block's second close has no
                            // further effect.
                            outputStream.close();
                            is.close();
                            if (!isCancelled()) {
                                String filePath;
                                mRequest.mState = State.COMPLETE;
                                if (mRequest.getIsPatch()) {
                                    filePath = mRequest.getDownloadPath()
                                        + mRequest.getSaveFileName() + ".patch";
                                    desFile.renameTo(new File(filePath));
                                } else {
                                    filePath = mRequest.getDownloadPath() 
                                        + mRequest.getSaveFileName();
                                    desFile.renameTo(new File(filePath));
                                }
                                if ((mListener != null)) {
                                    mListener.onDownloadComplete(filePath);
                                }
                            }
                            result = 0;
                        } else {
                            // Returns directly, so the cancel override at the end is skipped; the
                            // finally block still closes the connection.
                            NuLog.e(TAG, "down complete apk space not enough");
                            connection.disconnect();
                            mRequest.mState = State.ERROR;
                            if (mListener != null) {
                                mListener.onDownloadError(ErrorCode.DOWNLOAD_SPACE_NOT_ENOUGH);
                            }
                            return ERROR_SPACE_NOTENOUGH;
                        }
                    } else if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        NuLog.e(TAG, "Complete Down HTTP_RESPONSE_CODE_ERROR:"
                                + connection.getResponseCode());
                        mRequest.mState = State.ERROR;
                        if ((mListener != null) && !isCancelled()) {
                            mListener
                                    .onDownloadError(ErrorCode.DOWNLOAD_HTTP_CODE_OTHER);
                        }
                        result = ERROR_HTTP_OTHER;
                    } else {
                        // Same JSON error handling as the resume branch, but this read loop runs
                        // to the end of the stream without checking for cancellation.
                        InputStream is = connection.getInputStream();
                        BufferedInputStream bufferInput = new BufferedInputStream(is);
                        StringBuilder stringBuilder = new StringBuilder();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                bufferInput));
                        String line = null;
                        while (((line = reader.readLine()) != null)) {
                            stringBuilder.append(line);
                            stringBuilder.append("\n");
                        }
                        String response = stringBuilder.toString();
                        is.close();
                        try {
                            JSONObject json = new JSONObject(response);
                            int errorCode = json.getInt("code");
                            if (errorCode == ErrorCode.SIGN_KEY_USELESS) {
                                NuLog.e(TAG, "sign key usless");
                                result = ERROR_SIGNKEY_USELESS;
                            } else {
                                mRequest.mState = State.ERROR;
                                if ((mListener != null) && !isCancelled()) {
                                    mListener.onDownloadError(ErrorCode.DOWNLOAD_HTTP_CODE_OTHER);
                                }
                                result = ERROR_HTTP_OTHER;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mRequest.mState = State.ERROR;
                            NuLog.e(TAG, "ERROR_DNSHIJACK_DOUBT" + e.getMessage());
                            if ((mListener != null) && !isCancelled()) {
                                mListener
                                        .onDownloadError(ErrorCode.NET_ERROR);
                            }
                            result = ERROR_DNSHIJACK_DOUBT;
                        }
                    }
                }
            } catch (MalformedURLException e) {
                NuLog.i(TAG, "MalformedURLException");
                e.printStackTrace();
                mRequest.mState = State.ERROR;
                if ((mListener != null) && !isCancelled()){
                    mListener.onDownloadError(ErrorCode.NET_ERROR);
                }
                result = ERROR_NET;
            } catch (FileNotFoundException e) {
                NuLog.i(TAG, "FileNotFoundException");
                mRequest.mState = State.ERROR;
                if ((mListener != null) && !isCancelled()) {
                    mListener
                            .onDownloadError(ErrorCode.DOWNLOAD_FILESYSTEM_ERROR);
                }
                result = ERROR_FILESYSTEM_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                NuLog.e(TAG, "download apk io exception");
                if (isCancelled()) {
                    result = ERROR_CANCEL_PAUSE;
                } else {
                    result = ERROR_IO_EXCEPTION;
                }
            } finally {
                // Runs on every exit, including the early returns, so the file handle and the
                // connection are released.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // For every path that reaches this point, cancellation overrides the result, even when
            // the stream finished or an error came first.
            if(isCancelled()){
                result = ERROR_CANCEL_PAUSE;
            }
            NuLog.d(TAG, "doapkDownLoad return:" + result);
            return result;
        }
        
        /**
         * Recovers from an unusable sign key by asking the version service again with the stored
         * credentials and pointing mRequest at the returned URL. The refresh is accepted only if
         * the new data gives the same save file name; otherwise the listener gets
         * SIGN_KEY_USELESS. doInBackground calls this once and it doesn't call itself, so a second
         * key failure is reported, not retried.
         */
        private void tryDownSignKeyUseless() {
            NuLog.d(TAG, " TryDown SignKey Useless---");
            PostApkInfo info = InfoCollect.getPostApkInfo(mContext);
            // A blocking network call on this worker thread; cancellation is checked only after it
            // returns.
            ResultInfo result = mHttpRequestManager.getVersion(mContext, info, mAuthId, mAuthKey);
            int errorCode = 0;
            if(isCancelled()) {
                return;
            }
            // No version data at all is reported as SIGN_KEY_USELESS.
            if (result == null) {
                errorCode = ErrorCode.SIGN_KEY_USELESS;
                NuLog.e(TAG, " SignKey Useless PostApkInfo NULL");
                mRequest.mState = State.ERROR;
                if ((mListener != null) && !isCancelled()) {
                    mListener.onDownloadError(errorCode);
                }
                return;
            } else {
                // Data saying no update is available ends the task with CHECK_NO_UPDATE.
                if ((result.versionData != null) && (result.versionData.isUpdate() == false)) {
                    errorCode = ErrorCode.CHECK_NO_UPDATE;
                    mRequest.mState = State.ERROR;
                    if ((mListener != null) && !isCancelled()) {
                        mListener.onDownloadError(errorCode);
                    }
                    return;
                }
            }
            VersionData versionData;
            DownloadRequest request;
            // Catches a server error code, and also the case where the result exists but has no
            // versionData.
            if ((result.errorCode != 0) || (result.versionData==null)) {
                NuLog.e(TAG, "info errorCode!=0");
                mRequest.mState = State.ERROR;
                if ((mListener != null) && !isCancelled()) {
                    mListener.onDownloadError(ErrorCode.SIGN_KEY_USELESS);
                }
                return;
            }

            versionData = result.versionData;
            // A scratch request used only to derive the save file name and patch fields from the
            // new version data; it is never downloaded itself.
            request = new DownloadRequest();
            request.setApkUrl(versionData.getApkUrl());

            // A missing or empty patch checksum means a full package; otherwise it is a patch, and
            // the finished file will get the ".patch" suffix.
            if ((versionData.getCheckSumPatch() == null)
                    || TextUtils.isEmpty(versionData.getCheckSumPatch())) {
                request.setIsPatch(false);
            } else {
                request.setCheckSumPatch(versionData.getCheckSumPatch());
                request.setIsPatch(true);
            }
            request.setCheckSumNew(versionData.getCheckSumNew());
            request.setDstVersion(versionData.getToVersionCode());
            request.setFromVersion(versionData.getFromVersionCode());
            request.setAppName(mRequest.getAppName());
            
            // The refreshed data must produce the same save file name as mRequest, ignoring case;
            // otherwise the task stops with SIGN_KEY_USELESS.
            if (!(request.getSaveFileName()
                    .equalsIgnoreCase(mRequest.getSaveFileName()))) {
                errorCode = ErrorCode.SIGN_KEY_USELESS;
                mRequest.mState = State.ERROR;
                if ((mListener != null) && !isCancelled()) {
                    mListener.onDownloadError(errorCode);
                }
                return;
            }
            // Only the patch flag, patch checksum and URL are copied, so the temp file name is
            // unchanged and an existing partial file is resumed from the new URL.
            mRequest.setIsPatch(request.getIsPatch());
            mRequest.setCheckSumPatch(request.getCheckSumPatch());
            mRequest.setApkUrl(request.getUrl());
            
            if (isCancelled()) {
                return;
            }
            // Other outcomes are already reported inside handleDownload and doApkDownLoad; only a
            // repeated key failure is reported here.
            int downRet = handleDownload(mRequest.getUrl());
            if (downRet == ERROR_SIGNKEY_USELESS) {
                mRequest.mState = State.ERROR;
                if ((mListener != null) && !isCancelled()) {
                    mListener
                            .onDownloadError(ErrorCode.SIGN_KEY_USELESS);
                }
                return;
            }
        }
        
        /**
         * Wraps doApkDownLoad in a retry loop that continues only while the result is
         * ERROR_IO_EXCEPTION. After each failure it sleeps IO_TIME_OUT and rechecks connectivity.
         * It gives up with ERROR_NET when there is no network, when a download begun on Wi-Fi
         * would continue on mobile, or when the retries are used up. Example: three IO failures in
         * a row move mReconnectTime from 0 to 2, and the third returns ERROR_NET.
         */
        private int handleDownload(String apkUrl) {
            if(isCancelled()) {
                return ERROR_CANCEL_PAUSE;
            }
            int retCode = doApkDownLoad(apkUrl,false);
            while (retCode == ERROR_IO_EXCEPTION){
                if(isCancelled()) {
                    return ERROR_CANCEL_PAUSE;
                }
                try {
                    NuLog.e(TAG,"wait network change!!!");
                    // cancel(true) interrupts this sleep, and the catch returns at once when the
                    // task was cancelled.
                    Thread.sleep(IO_TIME_OUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if(isCancelled()) {
                        return ERROR_CANCEL_PAUSE;
                    }
                }
                boolean isMobile = CommonUtils.getInstance().isMobileConnected(mContext);
                boolean isWifi = CommonUtils.getInstance().isWifiConnected(mContext);
                NuLog.e(TAG, "handle IoException:isWifi:"+isWifi+":isMobile"+isMobile);
                if(isWifi || isMobile){
                    // A Wi-Fi connection always allows a retry, while mobile alone allows it only
                    // when the download began on mobile.
                    if(isWifi){
                        mNeedReconnect = true;
                    } else if (mNetWork == ConnectivityManager.TYPE_MOBILE && isMobile) {
                        mNeedReconnect = true;
                    } else if (mNetWork == ConnectivityManager.TYPE_WIFI && isMobile) {
                        // started on wifi, do not continue on mobile
                        mNeedReconnect = false;
                    }
                } else {
                    mNeedReconnect = false;
                }
                if(!mNeedReconnect){
                    retCode = ERROR_NET;
                    mRequest.mState = State.ERROR;
                    if ((mListener != null) && !isCancelled()) {
                        mListener.onDownloadError(ErrorCode.NET_ERROR);
                    }
                    return retCode;
                }
                // Checked after the network test, so a lost network ends the loop even with
                // retries left.
                if(mReconnectTime<RECONNECT_TIME){
                    mReconnectTime++;
                    NuLog.e(TAG, "ReconnectTime---" + mReconnectTime);
                } else {
                    retCode=ERROR_NET;
                    mRequest.mState = State.ERROR;
                    if ((mListener != null) && (!isCancelled())) {
                        mListener.onDownloadError(ErrorCode.NET_ERROR);
                    }
                    return retCode;
                }
                if(isCancelled()) {
                    return ERROR_CANCEL_PAUSE;
                }
                // Both callers pass mRequest.getUrl(), so this retries the same URL the loop began
                // with.
                retCode = doApkDownLoad(mRequest.getUrl(),false);
            }
            return retCode;
        }
        
        /**
         * Per AsyncTask, this runs on the main thread after doInBackground has returned, so PAUSE
         * is set once the worker has stopped. The kept .temp file lets the next doDownLoad resume.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mRequest.mState = State.PAUSE;
            if(mListener != null) {
                mListener.onDownloadPause();
            }
        }
    }
}
