/*
 * Checks for a new app version, builds download and install requests, and hands them off for
 * scheduled execution; results come back through a binder callback and are passed on to registered
 * listeners. getInstance creates one process-wide instance with a default configuration.
 * getVersion queries the server, caches the returned VersionData and, in silent mode on Wi-Fi,
 * starts a download at once. startDownload and install both build a DownloadRequest and pass
 * through the private startDownload, which packs the configuration, the request, the
 * mDownloadProxy binder and a command code into an Intent for UpgradeScheduler. mDownloadProxy
 * then updates the recorded request's state, sends success or failure reports and notifies
 * listeners; pauseDownload reads that state to decide whether to act.
 */
package cn.dradaria.upgrade.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.upgrade.constants.ErrorCode;
import cn.dradaria.upgrade.constants.HttpConstants;
import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.http.HttpRequestManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.service.DownloadBinderProxy;
import cn.dradaria.upgrade.service.UpgradeConsDef;
import cn.dradaria.upgrade.service.UpgradeScheduler;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.MD5Util;
import cn.dradaria.upgrade.util.NuLog;
import cn.dradaria.upgrade.util.ReportUtils;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * the main class for SDK
 */
public class NubiaUpgradeManager {
    private static final String TAG = "NubiaUpgradeManager";

    /**
     * Created once under the class lock in getInstance and never cleared, so every caller in the
     * process shares one manager.
     */
    private static NubiaUpgradeManager sUpgradeManager;

    /**
     * Both credentials go with the version query, with every report, and in every scheduled intent
     * bundle.
     */
    private String mAppKey;
    private String mSecretKey;

    /**
     * Set only when it is still null, so it holds the first request sent for scheduling. Its
     * mState is changed by the proxy callbacks and read by isUpgrading.
     */
    private DownloadRequest mDownloadRequest;
    private HttpRequestManager mRequestManager;

    /**
     * Starts as the default built in the constructor and is replaced only by a non-null
     * setConfiguration call. Its silent flag decides which proxy callbacks reach listeners.
     */
    private NubiaUpdateConfiguration mUpdateConfiguration;

    /**
     * Listeners are held strongly until removed and are never added twice. A copy-on-write list lets
     * a listener add or remove listeners while callbacks iterate.
     */
    private CopyOnWriteArrayList<IDownLoadListener> mDownLoadListeners = new CopyOnWriteArrayList<IDownLoadListener>();

    /**
     * Worked out once in the constructor. It is used whenever the configured download path is null
     * or empty.
     */
    private String defaultDownloadPath = "";

    /**
     * The application context is used for reports, the device id and the pause broadcast, so no
     * Activity is held after it finishes.
     */
    private Context mContext;

    /**
     * Null until a getVersion call finds a new version. Reports are skipped while it is null, and
     * install falls back to it in silent mode.
     */
    private VersionData mVersionData;

    /**
     * this method is to set the update configuration.
     * @param configuration the configuration to use; a null value is ignored
     */
    public void setConfiguration(NubiaUpdateConfiguration configuration) {
        // With a null argument the previous configuration, or the constructor default, stays in
        // effect.
        if (configuration != null) {
            mUpdateConfiguration = configuration;
        } else {
            NuLog.e(TAG, "configuration is null, cancel setup.");
        }
    }


    /**
     * this method is to set debug mode of the SDK.
     * @param enable if setting true, can show log to debug
     *
     */
    public void debug(boolean enable) {
        // One switch turns on debug behaviour in both the network constants and the logger.
        HttpConstants.debug(enable);
        NuLog.debug(enable);
    }

    /**
     * Only the first call's context and keys are used; later arguments are ignored. For example,
     * calling with key "a" and then with key "b" returns the instance that still holds "a".
     */
    public static NubiaUpgradeManager getInstance(Context context, String appKey,
            String secretKey) {
        // The lock stops two threads that call this at the same moment from each building an
        // instance.
        synchronized (NubiaUpgradeManager.class) {
            if (sUpgradeManager == null) {
                sUpgradeManager = new NubiaUpgradeManager(context, appKey, secretKey);
            }
        }
        return sUpgradeManager;
    }

    private NubiaUpgradeManager(Context context, String appKey, String secretKey) {
        mAppKey = appKey;
        mSecretKey = secretKey;
        mRequestManager = new HttpRequestManager();
        // keep the application context instead of the caller's context
        mContext = context.getApplicationContext();
        // The default path is taken from the caller's context, before the application context is
        // used for anything else.
        defaultDownloadPath = CommonUtils.getInstance().getDefaultPath(context);
        // Defaults: no mobile network, notifications off, silent download off, and a notification
        // update offset of 1000.
        NubiaUpdateConfiguration.Builder configurationBuilder = new NubiaUpdateConfiguration.Builder();
        configurationBuilder.setAllowMobileNetwork(false);
        configurationBuilder.setAppName("Upgrade");
        configurationBuilder.setShowNotification(false);
        configurationBuilder.setSilentDownload(false);
        configurationBuilder.setNotificationUpdateOffset(1000L);
        mUpdateConfiguration = configurationBuilder.build();

    }

    /**
     * getVersion should be called before download or upgrade, otherwise downloading or upgrading may
     * not be successful without the new versionData or versionName
     * @param context calling Activity
     * @param listener the version listener to call back, usually to refresh or do somthing
     */

    public void getVersion(final Context context, final IGetVersionListener listener) {
        String sdkVersionInfo = getSDKVersionInfo();
        NuLog.i(TAG, sdkVersionInfo);
        // Install event reporting runs on every version check, before the network query.
        ReportUtils.checkInstallEvent(context, mAppKey, mSecretKey);
        mRequestManager.getVersion(context, mAppKey, mSecretKey, new IGetVersionListener() {

            @Override
            public void onGetNewVersion(VersionData versionData) {
                NuLog.i(TAG, "got a new version.");
                NuLog.d(TAG, "(new version data) " + versionData.toString());
                // The version data is cached before the caller's listener runs, so anything the
                // listener triggers sees the new data.
                mVersionData = versionData;
                if (listener != null) {
                    listener.onGetNewVersion(versionData);
                }

                // An automatic download needs all three: silent mode, an update flag and a Wi-Fi
                // connection. Otherwise the caller has to call startDownload.
                boolean silentDownload = mUpdateConfiguration.isSilentDownload();
                if (silentDownload && versionData.isUpdate()) {
                    boolean wifiConnected = CommonUtils.getInstance().isWifiConnected(context);
                    if (wifiConnected) {
                        NuLog.i(TAG, "in silent download mode, so start downloading.");
                        startDownload(context, versionData);
                    }
                }
            }

            @Override
            public void onGetNoVersion() {
                NuLog.i(TAG, "no new version to upgrade.");
                if (listener != null) {
                    listener.onGetNoVersion();
                }
            }

            @Override
            public void onError(int errorCode) {
                NuLog.e(TAG, "error occurred when try to get new version. error_code:" + errorCode);
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }
        });
    }

    /**
     * start downloading to the configured download path, or to the default path if none is set
     * @param context The context who call it
     * @param versionData the new versionData to get their VersionCode
     */
    public void startDownload(Context context, VersionData versionData) {
        // A null versionData gives no listener callback at all; the failure is only logged.
        if (versionData == null) {
            NuLog.e(TAG, "cancel download, because versionData is null.");
            return;
        }
        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.setApkUrl(versionData.getApkUrl());
        downloadRequest.setAppName(versionData.getPackageName());
        downloadRequest.setFileSize(versionData.getFileSize());
        String downloadPath = mUpdateConfiguration.getDownloadPath();
        if (downloadPath == null || TextUtils.isEmpty(downloadPath)) {
            downloadPath = defaultDownloadPath;
        }
        downloadRequest.setDownLoadPath(downloadPath);
        downloadRequest.setDstVersion(versionData.getToVersionCode());
        downloadRequest.setFromVersion(versionData.getFromVersionCode());
        downloadRequest.setCheckSumNew(versionData.getCheckSumNew());
        downloadRequest.setCheckSumPatch(versionData.getCheckSumPatch());
        // Patch mode is chosen only when there is a patch checksum. For example, null or "" gives
        // a full-package download.
        if (versionData.getCheckSumPatch() != null && !TextUtils.isEmpty(versionData.getCheckSumPatch())) {
            downloadRequest.setIsPatch(true);
        } else {
            downloadRequest.setIsPatch(false);
        }
        downloadRequest.setStorageLimit(mUpdateConfiguration.getDownloadStorageLimit());
        // isApkExist resolves the download path the same way as above, so both look in the same
        // directory.
        boolean apkExist = isApkExist(versionData);
        // A file whose MD5 already matches is reported complete right away with isReTry=true, so no
        // completion event is sent for it.
        if (apkExist) {
            try {
                // getDownloadPath adds a missing trailing separator, so this names the same file
                // that isApkExist checked.
                mDownloadProxy.onDownloadComplete(downloadRequest.getDownloadPath() + versionData.getCheckSumNew(), true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // The request is sent with the download command. install sends the same kind of
            // request with the install command.
            this.startDownload(context, downloadRequest, mDownloadProxy, UpgradeConsDef.CMD_DOWNLOAD);
        }
    }

    /**
     * Both callers pass mDownloadProxy as proxy. The error branch below calls mDownloadProxy
     * directly, so errors reach the same callback.
     */
    private void startDownload(Context context, DownloadRequest downloadRequest,
            DownloadBinderProxy.Stub proxy, int cmd) {
        // An empty URL is reported at once through the proxy on the caller's thread.
        // mDownloadRequest is left as it was, and nothing is scheduled.
        if (downloadRequest == null || TextUtils.isEmpty(downloadRequest.getUrl())) {
            try {
                NuLog.e(TAG, "cancel download, because download url is empty.");
                mDownloadProxy.onDownloadError(ErrorCode.DOWNLOAD_URL_EMPTY);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        // Requests from the public methods already have a path. This guards any request that still
        // lacks one.
        if (downloadRequest.getDownloadPath() == null || TextUtils.isEmpty(downloadRequest.getDownloadPath())) {
            downloadRequest.setDownLoadPath(defaultDownloadPath);
        }

        // A later request does not replace the recorded one. Its state therefore stays whatever
        // the callbacks last set.
        if (mDownloadRequest == null) {
            mDownloadRequest = downloadRequest;
            mDownloadRequest.mState = DownloadRequest.State.PREPARE;
        }

        // The configuration is flattened to bytes with a Parcel so it can travel as a plain byte
        // array in the Bundle. The Parcel is recycled once the bytes have been taken.
        Parcel configurationParcel = Parcel.obtain();
        configurationParcel.setDataPosition(0);
        mUpdateConfiguration.writeToParcel(configurationParcel, 0);
        byte[] configurationData = configurationParcel.marshall();
        configurationParcel.recycle();

        Parcel requestParcel = Parcel.obtain();
        downloadRequest.writeToParcel(requestParcel, 0);
        byte[] downloadRequestData = requestParcel.marshall();
        requestParcel.recycle();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putByteArray(UpgradeConsDef.KEY_CONFIGURATION_DATA, configurationData);
        bundle.putByteArray(UpgradeConsDef.KEY_DOWNLOAD_REQUEST, downloadRequestData);
        // The binder lets the side that receives the intent call back into mDownloadProxy, even
        // from another process.
        bundle.putBinder(UpgradeConsDef.KEY_DOWNLOAD_PROXY, proxy);
        bundle.putString(UpgradeConsDef.KEY_AUTHID, mAppKey);
        bundle.putString(UpgradeConsDef.KEY_AUTHKEY, mSecretKey);
        bundle.putInt(UpgradeConsDef.KEY_CMD, cmd);
        intent.putExtras(bundle);
        // The configuration is passed again here, so the scheduler can use it directly as well as
        // reading it from the bundle.
        UpgradeScheduler.schedule(context, intent, mUpdateConfiguration);
    }

    /**
     * The proxy changes the recorded state before it does anything else. In silent mode, start,
     * resume, pause and progress events are not passed to listeners, but error and complete events
     * always are.
     */
    private DownloadBinderProxy.Stub mDownloadProxy = new DownloadBinderProxy.Stub() {

        @Override
        public void onStartDownload() throws RemoteException {
            NuLog.d(TAG, "download start.");
            if (mDownloadRequest != null) {
                mDownloadRequest.mState = DownloadRequest.State.RUNNING;
            }
            // The state has already changed, so a silent pause still stops isUpgrading from
            // reporting an active download.
            if (mUpdateConfiguration.isSilentDownload()) {
                return;
            }
            if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
                for (IDownLoadListener listener : mDownLoadListeners) {
                    listener.onStartDownload();
                }
            }
        }

        @Override
        public void onResumeDownload() throws RemoteException {
            NuLog.d(TAG, "download resume.");
            if (mDownloadRequest != null) {
                mDownloadRequest.mState = DownloadRequest.State.RUNNING;
            }
            if (mUpdateConfiguration.isSilentDownload()) {
                return;
            }
            if (mDownLoadListeners != null && mDownLoadListeners.size() > 0
                    && !mUpdateConfiguration.isSilentDownload()) {
                for (IDownLoadListener listener : mDownLoadListeners) {
                    listener.onResumeDownload();
                }
            }
        }

        @Override
        public void onDownloadPause() throws RemoteException {
            NuLog.d(TAG, "download pause.");
            if (mDownloadRequest != null) {
                mDownloadRequest.mState = DownloadRequest.State.PAUSE;
            }
            if (mUpdateConfiguration.isSilentDownload()) {
                return;
            }
            if (mDownLoadListeners != null && mDownLoadListeners.size() > 0
                    && !mUpdateConfiguration.isSilentDownload()) {
                for (IDownLoadListener listener : mDownLoadListeners) {
                    listener.onDownloadPause();
                }
            }
        }

        @Override
        public void onDownloadError(int error) throws RemoteException {
            // Two error codes mean a download is already running or a task already exists. These
            // are neither reported to the server nor stored as ERROR, so the running download's
            // state is kept; listeners still receive them.
            boolean report = true;
            if (error == ErrorCode.DOWNLOAD_HASRUNNING_ERROR) {
                report = false;
            } else if (error == ErrorCode.DOWNLOAD_TASK_EXIST) {
                report = false;
            }
            NuLog.w(TAG, "download error. (error code)" + error + " report:" + report);
            if (mDownloadRequest != null && error != ErrorCode.DOWNLOAD_HASRUNNING_ERROR
                    && error != ErrorCode.DOWNLOAD_TASK_EXIST) {
                mDownloadRequest.mState = DownloadRequest.State.ERROR;
            }
            try {
                // parseInt throws on a version code that is not a number. The catch keeps that
                // from stopping the listener notification below.
                if (mVersionData != null && mContext != null && report) {
                    ReportUtils.report(mContext, mAppKey, mSecretKey,
                            Integer.parseInt(mVersionData.getFromVersionCode()),
                            Integer.parseInt(mVersionData.getToVersionCode()),
                            ReportUtils.ReportStatus.DOWNLOAD_FAILURE);
                }
            } catch (Exception e) {
                NuLog.w(TAG, "catch an exception:" + e.getMessage());
            }
            if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
                for (IDownLoadListener listener : mDownLoadListeners) {
                    listener.onDownloadError(error);
                }
            }
        }

        @Override
        public void onDownloadComplete(String path, boolean isReTry) throws RemoteException {
            NuLog.i(TAG, "download complete. (path)" + path);
            // isReTry is true when an already-downloaded file with a matching MD5 was found. No
            // success report is sent in that case, because nothing was downloaded.
            if (!isReTry) {
                try {
                    if (mVersionData != null && mContext != null) {
                        ReportUtils.report(mContext, mAppKey, mSecretKey,
                                Integer.parseInt(mVersionData.getFromVersionCode()),
                                Integer.parseInt(mVersionData.getToVersionCode()),
                                ReportUtils.ReportStatus.DOWNLOAD_SUCCESS);
                    }
                } catch (Exception e) {
                    NuLog.w(TAG, "catch an exception:" + e.getMessage());
                }
            }
            if (mDownloadRequest != null) {
                // COMPLETE is set whether or not a report was sent, so isUpgrading returns false
                // afterwards.
                mDownloadRequest.mState = DownloadRequest.State.COMPLETE;
            }
            if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
                for (IDownLoadListener listener : mDownLoadListeners) {
                    listener.onDownloadComplete(path);
                }
            }
        }

        @Override
        public void onDownloadProgress(int progress) throws RemoteException {
            NuLog.d(TAG, "onDownloadProgress:" + progress);
            // Progress is logged even in silent mode; only the listener calls are skipped.
            if (mUpdateConfiguration.isSilentDownload()) {
                return;
            }
            if (mDownLoadListeners != null && mDownLoadListeners.size() > 0) {
                for (IDownLoadListener listener : mDownLoadListeners) {
                    listener.onDownloadProgress(progress);
                }
            }
        }

        @Override
        public int onDownloadCallingPid() throws RemoteException {
            // Returns this app's process id to whoever calls through the binder.
            int myPid = android.os.Process.myPid();
            NuLog.d(TAG, "onDownloadCallingPid:" + myPid);
            return myPid;
        }
    };

    /**
     * add listener to monitor downloading and install and other update actions
     */
    public void addDownLoadListener(IDownLoadListener listener) {
        // indexOf compares with equals, so an equal listener object counts as already added.
        if (listener != null && mDownLoadListeners.indexOf(listener) == -1) {
            mDownLoadListeners.add(listener);
        }
    }

    /**
     * remove listener to monitor downloading and install and other update actions
     * @param listener the listener to monitor
     */
    public void removeDownloadListener(IDownLoadListener listener) {
        if (listener != null) {
            mDownLoadListeners.remove(listener);
        }
    }

    /**
     * this method is to install new apk after finish downloading
     * @param context context
     * @param versionData the new version data; in silent download mode the last fetched one is used if null
     */
    public void install(Context context, VersionData versionData) {
        // The cached data is used only in silent mode. Otherwise a null versionData is just
        // logged, and nothing is scheduled.
        if (mUpdateConfiguration.isSilentDownload() && versionData == null) {
            versionData = mVersionData;
        }
        if (versionData == null) {
            NuLog.e(TAG, "fail to install!!! because versionData is null. ");
            return;
        }
        // The request is built the same way as in startDownload, but there is no existing-file
        // shortcut, and it is sent with the install command.
        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.setApkUrl(versionData.getApkUrl());
        downloadRequest.setFileSize(versionData.getFileSize());
        downloadRequest.setAppName(versionData.getPackageName());
        String downloadPath = mUpdateConfiguration.getDownloadPath();
        if (downloadPath == null || TextUtils.isEmpty(downloadPath)) {
            downloadPath = defaultDownloadPath;
        }
        downloadRequest.setDownLoadPath(downloadPath);
        downloadRequest.setDstVersion(versionData.getToVersionCode());
        downloadRequest.setFromVersion(versionData.getFromVersionCode());
        downloadRequest.setCheckSumNew(versionData.getCheckSumNew());
        downloadRequest.setCheckSumPatch(versionData.getCheckSumPatch());
        downloadRequest.setStorageLimit(mUpdateConfiguration.getDownloadStorageLimit());
        if (versionData.getCheckSumPatch() != null && !TextUtils.isEmpty(versionData.getCheckSumPatch())) {
            downloadRequest.setIsPatch(true);
        } else {
            downloadRequest.setIsPatch(false);
        }
        startDownload(context, downloadRequest, mDownloadProxy, UpgradeConsDef.CMD_INSTALL);
    }

    /**
     * pause the process of downloading,if not download,will do nothing
     */
    public void pauseDownload() {
        // Does nothing unless the recorded request is PREPARE or RUNNING. The pause is sent as a
        // broadcast that carries only an action.
        if (isUpgrading()) {
            Intent intent = new Intent();
            intent.setAction(UpgradeConsDef.PAUSE_ACTION);
            NuLog.d(TAG, "pause downloading.");
            mContext.sendBroadcast(intent);
        }
    }

    private boolean isUpgrading() {
        // Nothing has been scheduled yet, so there is nothing to pause.
        if (mDownloadRequest == null) {
            return false;
        }
        DownloadRequest.State state = mDownloadRequest.getState();
        return state == DownloadRequest.State.PREPARE || state == DownloadRequest.State.RUNNING;
    }

    /**
     * to check whether the apk already exists in the download path with a matching MD5
     * @param versionData the new versionData to get their VersionCode
     * @return whether exists of the apk
     */
    public boolean isApkExist(VersionData versionData) {
        // The file name is the new-package checksum. For example, path "/sdcard/up" and checksum
        // "abc" give "/sdcard/up/abc". The separator is added only when missing.
        String configuredPath = mUpdateConfiguration.getDownloadPath();
        String apkPath = configuredPath;
        if (configuredPath == null || TextUtils.isEmpty(configuredPath)) {
            apkPath = defaultDownloadPath;
        }
        if (!apkPath.endsWith(File.separator)) {
            apkPath += File.separator;
        }
        apkPath += versionData.getCheckSumNew();
        File newApk = new File(apkPath);

        boolean apkExist = newApk.exists();
        if (apkExist) {
            // A file that cannot be hashed (null MD5) counts as absent. Otherwise the hash must
            // match the checksum, ignoring case.
            String newMD5 = MD5Util.getFileMD5(apkPath);
            if (newMD5 == null) {
                apkExist = false;
            } else {
                apkExist = newMD5.equalsIgnoreCase(versionData.getCheckSumNew());
            }

        }
        return apkExist;
    }

    public String getDeviceId() {
        return CommonUtils.getDeviceId(mContext);
    }

    /**
     * get SDK version information
     * @return the String of SDK version information
     */
    public String getSDKVersionInfo() {
        // Builds a fixed string, "versionName:V1.6.6, versionCode:1205". getVersion logs it on
        // every call.
        StringBuilder sb = new StringBuilder();
        sb.append("versionName:V1.6.6").append(", ");
        sb.append("versionCode:1205");
        return sb.toString();
    }
}
