/*
 * Runs one download-and-install job for an app update, driven by a hosting component that forwards
 * its create, start and destroy calls here. onCreate builds a background handler thread, a UI
 * handler, a pause receiver and the download manager. Each onStartCommand unpacks the
 * configuration, request, credentials and client binder from the intent, then queues a
 * check-install step. That step either installs an APK already on disk or starts a download whose
 * callbacks report to the client binder, update a progress notification and hand the finished file
 * back to the background thread for MD5 checks and, for patches, rebuilding. Every ending path
 * calls stopSelf, which tells the registered WorkListener.
 */
package cn.dradaria.upgrade.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.constants.ErrorCode;
import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.http.HttpDownloadManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.MD5Util;
import cn.dradaria.upgrade.util.NuLog;

import com.zupgrade.sdk.util.Bsdiff;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

class UpgradeWork {
    /**
     * Gets "-" plus the notification string appended in onCreate, so log lines from separate works
     * can be told apart.
     */
    private String TAG = "UpgradeWork";
    /**
     * Codes 100 to 102 go to ServiceHandler; DOWNLOAD_PROGRESS_MSG and START_NOTIFICATION go to
     * UIHandler, so each handler only switches on its own codes.
     */
    private static final int MSG_CHECK_INSTALL = 100;
    private static final int MSG_KILL_SERVICE = 101;

    private static final int MSG_DOWNLOAD_COMPLETE = 102;

    private static final int DOWNLOAD_PROGRESS_MSG = 103;
    private static final int NOTIFICATION_ID = 3;
    private static final int START_NOTIFICATION = 10000;

    private static final int VERSION_N = 24;

    /**
     * Credentials replaced on every start command and passed straight to
     * HttpDownloadManager.startDownload.
     */
    private String mAuthId = null;
    private String mAuthKey = null;
    private DownloadRequest mRequest;
    /**
     * Set by MSG_CHECK_INSTALL before any download starts; handleDownComplete uses it as the
     * output of a patch, so that step must run first.
     */
    private String mDstApkFilePath;
    private HttpDownloadManager mHttpDownloadManager;
    private DownloadCallback mDownloadCallback;
    private UIHandler mHandler;
    /**
     * Volatile because it is written in onCreate and read from download callback threads.
     */
    private volatile Handler mServiceHandler;
    private volatile Looper mServiceLooper;

    /**
     * Binder back to the client that asked for the download; set to null after any
     * RemoteException, so later callbacks skip the dead client.
     */
    private DownloadBinderProxy mDownloadBinderProxy;

    NubiaUpdateConfiguration mUpdateConfiguration;
    private Notification.Builder mBuilder;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private Context mContext;
    private PackageManager mPackageManager;
    private WorkListener mWorkListener;
    /**
     * Base text of the notification, taken from the configuration in onStartCommand; progress
     * updates append the size figures to it.
     */
    private String mSubNotification;

    /**
     * The progress update in UIHandler sets the literal "1", so this id and that literal must stay
     * equal.
     */
    private String channelId ="1";
    private String channelName ="channel_name";

    /**
     * Registered in onCreate and unregistered in onDestroy; only PAUSE_ACTION is acted on, and
     * only once the download manager exists.
     */
    private BroadcastReceiver mCommandReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction()!=null && intent.getAction().equals(UpgradeConsDef.PAUSE_ACTION)) {
                if(mHttpDownloadManager!=null) {
                    mHttpDownloadManager.pauseDownload();
                }
            }
        }
    };

    /**
     * Runs on the HandlerThread made in onCreate, so existence checks, installs, MD5 hashing and
     * patching stay off the thread that called onCreate.
     */
    private class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_INSTALL:
                    // Asked before mDstApkFilePath is computed; both use the same request, so the
                    // file checked and the path installed should match.
                    boolean isApkExist = CommonUtils.getInstance().isNewVersionApkExist(mRequest);
                    mDstApkFilePath = mRequest.getDownloadPath() + mRequest.getSaveFileName();

                    // Full and patch requests take the same route here; they only differ once a
                    // download completes, in handleDownComplete.
                    if (!mRequest.getIsPatch()) {
                        if(isApkExist) {
                            NuLog.d(TAG, "(apk file to be install)" + mDstApkFilePath);
                            if(mUpdateConfiguration.isSilentInstall()) {
                                if (!silentInstall(mContext, mDstApkFilePath)) {
                                    NuLog.e(TAG, "silent install fail. try normal install.");
                                    normalInstall(mContext, mDstApkFilePath);
                                }
                            }else {
                                normalInstall(mContext, mDstApkFilePath);
                            }
                            // The kill is delayed 2 seconds after handing off the install, instead
                            // of ending the work at once.
                            mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2 * 1000);
                        }else{
                            mHttpDownloadManager.startDownload(mContext, mRequest, mDownloadCallback, mAuthId, mAuthKey);
                        }
                    } else {
                        if(isApkExist) {
                            if(mUpdateConfiguration.isSilentInstall()) {
                                if (!silentInstall(mContext, mDstApkFilePath)) {
                                    NuLog.e(TAG, "SilentInstall PACH ERROR!!!");
                                    normalInstall(mContext, mDstApkFilePath);
                                }
                            }else{
                                normalInstall(mContext, mDstApkFilePath);
                            }
                            mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2 * 1000);
                        }else{
                            mHttpDownloadManager.startDownload(mContext, mRequest, mDownloadCallback, mAuthId, mAuthKey);
                        }
                    }
                    break;
                case MSG_KILL_SERVICE:
                    stopSelf();
                    break;
                // Download completion arrives here from DownloadCallback so hashing and patching
                // run on this background thread.
                case MSG_DOWNLOAD_COMPLETE:
                    String downloadPath = (String)msg.obj;
                    handleDownComplete(downloadPath);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the work weakly so a pending download cannot keep a terminated work alive; every
     * callback returns early once the work is gone.
     */
    private static class DownloadCallback implements IDownLoadListener {
        private WeakReference<UpgradeWork> mReference;
        /**
         * Time of the last notification update; it starts at construction, so the first progress
         * update must also wait the configured offset unless it reports 100.
         */
        private long mRealTime = SystemClock.elapsedRealtime();
        public DownloadCallback(UpgradeWork work) {
            mReference = new WeakReference<UpgradeWork>(work);
        }

        @Override
        public void onStartDownload() {
            if(mReference==null||mReference.get()==null) {
                return;
            }
            // The notification is built on the UI handler's thread; whether it is shown is decided
            // there.
            mReference.get().mHandler.sendEmptyMessage(START_NOTIFICATION);
            try {
                if(mReference.get().mDownloadBinderProxy!=null) {
                    mReference.get().mDownloadBinderProxy.onStartDownload();

                }
            } catch (RemoteException e) {
                // After a failed binder call the proxy is dropped so no further calls go to a dead
                // client.
                e.printStackTrace();
                mReference.get().mDownloadBinderProxy =null;
            }


        }

        @Override
        public void onResumeDownload() {
            if(mReference==null||mReference.get()==null) {
                return;
            }
            try {
                if(mReference.get().mDownloadBinderProxy!=null) {
                    mReference.get().mDownloadBinderProxy.onResumeDownload();

                }
            } catch (RemoteException e) {
                e.printStackTrace();
                mReference.get().mDownloadBinderProxy =null;
            }

        }

        @Override
        public void onDownloadError(int errorCode) {
            if(mReference==null||mReference.get()==null) {
                return;
            }
            try {
                if(mReference.get().mDownloadBinderProxy!=null) {
                    mReference.get().mDownloadBinderProxy.onDownloadError(errorCode);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                mReference.get().mDownloadBinderProxy = null;
            }
            // these error codes end the work
            if (errorCode == ErrorCode.DOWNLOAD_CHECKSUM_ERROR) {
                mReference.get().stopSelf();
            } else if (errorCode == ErrorCode.NET_ERROR) {
                mReference.get().stopSelf();
            } else if (errorCode == ErrorCode.DOWNLOAD_HTTP_CODE_OTHER) {
                mReference.get().stopSelf();
            } else if (errorCode == ErrorCode.SIGN_KEY_USELESS) {
                mReference.get().stopSelf();
            } else if (errorCode == ErrorCode.DOWNLOAD_SPACE_NOT_ENOUGH) {
                mReference.get().stopSelf();
            } else if (errorCode == ErrorCode.DOWNLOAD_FILESYSTEM_ERROR) {
                mReference.get().stopSelf();
            } else if (errorCode == ErrorCode.CHECK_NO_UPDATE) {
                mReference.get().stopSelf();
            }
        }

        @Override
        public void onDownloadPause() {
            if(mReference==null||mReference.get()==null) {
                return;
            }
            try {
                if(mReference.get().mDownloadBinderProxy!=null) {
                    mReference.get().mDownloadBinderProxy.onDownloadPause();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                mReference.get().mDownloadBinderProxy = null;
            }


            // A pause ends the work after the client is told, so resuming needs a new start
            // command.
            mReference.get().stopSelf();
        }

        @Override
        public void onDownloadComplete(String path) {
            if(mReference==null||mReference.get()==null) {
                return;
            }
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD_COMPLETE;
            msg.obj = path;
            // Forwards the path to ServiceHandler rather than verifying it on the download
            // callback thread.
            mReference.get().mServiceHandler.sendMessage(msg);

        }

        @Override
        public void onDownloadProgress(int percent) {
            if(mReference==null||mReference.get()==null) {
                return;
            }


            // Throttle: with an offset of 500 ms and a last update at 1000, a call at 1300 posts
            // nothing unless percent is at least 100, while one at 1500 posts and moves mRealTime
            // to 1500.
            long elapsedTime = SystemClock.elapsedRealtime();
            Message msg = null;
            if(mReference.get().mUpdateConfiguration!=null&&mReference.get().mUpdateConfiguration.isShowNotification()&&!mReference.get().mUpdateConfiguration.isSilentDownload()
                    &&(elapsedTime - mRealTime>= mReference.get().mUpdateConfiguration.getNotificationUpdateOffset()||percent>=100)){
                mRealTime = elapsedTime;
                msg = mReference.get().mHandler.obtainMessage(DOWNLOAD_PROGRESS_MSG, percent);
                mReference.get().mHandler.sendMessage(msg);
            }

            // The client gets every progress value; only the notification is throttled.
            try {
                if(mReference.get().mDownloadBinderProxy!=null) {
                    mReference.get().mDownloadBinderProxy.onDownloadProgress(percent);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                mReference.get().mDownloadBinderProxy = null;
            }

        }
    }

    /**
     * Bound to the looper of the thread that creates it in onCreate; it builds and refreshes the
     * notification.
     */
    private static class UIHandler extends Handler {
        private WeakReference<UpgradeWork> mReference;
        public UIHandler(UpgradeWork work) {
            mReference = new WeakReference<UpgradeWork>(work);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_NOTIFICATION:
                    // Shows nothing when notifications are off or the download is silent, so
                    // mBuilder stays null and later progress messages are ignored.
                    if(mReference.get().mUpdateConfiguration.isShowNotification() && !mReference.get().mUpdateConfiguration.isSilentDownload()){
                        mReference.get().startNotification();
                    }
                    break;
                case DOWNLOAD_PROGRESS_MSG:
                    if(mReference==null||mReference.get()==null) {
                        return;
                    }
                    if(mReference.get().mUpdateConfiguration.isShowNotification() && mReference.get().mBuilder != null) {
                        // The percent was boxed as an Integer in onDownloadProgress.
                        int progress = (Integer) msg.obj;

                        StringBuilder builder = new StringBuilder();
                        // Example: size 10485760 bytes and progress 25 give
                        // 10485760*25/(1024*1024*100) = 2.50 and 10485760/(1024*1024) = 10.00, so
                        // the text ends "(2.50/10.00M)".
                        long size = mReference.get().mRequest.getFileSize();
                        builder.append(mReference.get().mSubNotification)
                                .append("(")
                                .append(new DecimalFormat("0.00").format(size * progress / (1024f * 1024f * 100f)))
                                .append("/")
                                .append(new DecimalFormat("0.00").format(size / (1024f * 1024f)))
                                .append("M)");
                        mReference.get().mBuilder.setContentText(builder.toString());
                        mReference.get().mBuilder.setProgress(100, progress, false);
                        mReference.get().mBuilder.setContentInfo(String.valueOf(progress) + "%" );
                        mReference.get().mBuilder.setWhen(System.currentTimeMillis());
                        mReference.get().mBuilder.setChannelId("1");
                        // Rebuilt and posted under the same NOTIFICATION_ID, so it replaces the
                        // current notification instead of adding one.
                        mReference.get().mNotification = mReference.get().mBuilder.build();
                        mReference.get().mNotificationManager.notify(NOTIFICATION_ID, mReference.get().mNotification);
                    }
                    break;
            }

        }
    }

    /**
     * Must run before onStartCommand: it makes the handlers, the download manager and the callback
     * that later steps use.
     */
    public void onCreate(Context context, String notification) {
        mContext = context.getApplicationContext();
        // Changes the log tag only; the handler thread name below uses the same notification
        // string.
        TAG+="-"+notification;
        IntentFilter filter = new IntentFilter();
        filter.addAction(UpgradeConsDef.PAUSE_ACTION);
        registerReceiver(mCommandReceiver, filter);
        mPackageManager = mContext.getPackageManager();
        mDownloadCallback = new DownloadCallback(UpgradeWork.this);
        mHttpDownloadManager = new HttpDownloadManager(mContext);
        mHandler = new UIHandler(UpgradeWork.this);
        // The thread's looper is quit in onDestroy, which also drops any delayed kill still
        // queued.
        HandlerThread thread = new HandlerThread(notification + "-" + "DownloadAndInstall");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

    }

    /**
     * Expects the extras to carry the configuration bytes, the request bytes on first call, the
     * client binder and auth strings; a null intent is treated as a restart and ends the work.
     */
    public void onStartCommand(Intent intent) {
        if (intent!=null) {
            Bundle bundle = intent.getExtras();
            if (bundle==null) {
                return;

            }

            // Bytes are unmarshalled into a fresh Parcel and rewound to position 0 before the
            // CREATOR reads them.
            Parcel parcel = Parcel.obtain();
            byte[] bytes = bundle.getByteArray(UpgradeConsDef.KEY_CONFIGURATION_DATA);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            mUpdateConfiguration = NubiaUpdateConfiguration.CREATOR.createFromParcel(parcel);

            parcel.recycle();
            mSubNotification = mUpdateConfiguration.getNotificationContent();

            // Configuration, client binder and credentials are replaced on every call, so the
            // latest caller receives callbacks.
            mDownloadBinderProxy = generateBinderProxy(bundle);
            // The request is only read on the first start; later starts keep working on the same
            // request.
            if ( mRequest == null) {
                parcel = Parcel.obtain();
                bytes = bundle.getByteArray(UpgradeConsDef.KEY_DOWNLOAD_REQUEST);
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                mRequest = DownloadRequest.CREATOR.createFromParcel(parcel);
                parcel.recycle();

            }

            mAuthId = bundle.getString(UpgradeConsDef.KEY_AUTHID);
            mAuthKey = bundle.getString(UpgradeConsDef.KEY_AUTHKEY);
            // The actual work happens on the service thread, so this method returns quickly.
            mServiceHandler.sendEmptyMessage(MSG_CHECK_INSTALL);

        }else {
            // With no intent there is no request or configuration to act on, so the work is ended
            // at once.
            NuLog.e(TAG,":UpgradeWork Restart!!!");
            mServiceHandler.sendEmptyMessage(MSG_KILL_SERVICE);
        }

    }

    /**
     * Returns null when the bundle holds no binder under KEY_DOWNLOAD_PROXY, which callers check
     * before use.
     */
    private DownloadBinderProxy generateBinderProxy(Bundle bundle) {
        return DownloadBinderProxy.Stub.asInterface(bundle.getBinder(UpgradeConsDef.KEY_DOWNLOAD_PROXY));
    }

    /**
     * Asks the client binder in the bundle for its process id; returns -1 when the bundle or
     * binder is missing or the call throws.
     */
    public int getDownloadCallingPid(Bundle b) {
        if(b!=null) {
            DownloadBinderProxy binderProxy = generateBinderProxy(b);
            if(binderProxy!=null) {
                try {
                    return binderProxy.onDownloadCallingPid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return -1;
    }

    /**
     * Needs a positive icon id, since a notification cannot be posted without a small icon;
     * otherwise nothing is shown and mBuilder stays null.
     */
    private void startNotification(){
        if(mUpdateConfiguration.getIconId()<=0) {
            NuLog.w(TAG,"start notification fail, iconId invalid!");
            return;
        }
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // IMPORTANCE_MIN keeps the progress notification quiet; creating an existing channel again
        // leaves it as it is.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);

        mNotificationManager.createNotificationChannel(notificationChannel);
        mBuilder = new Notification.Builder(mContext);
        mBuilder.setSmallIcon(mUpdateConfiguration.getIconId());
        mBuilder.setAutoCancel(true);
        String notificationTitle = mUpdateConfiguration.getNotificationTitle();
        // Falls back to the app name when no title is configured.
        if(TextUtils.isEmpty(notificationTitle)) {
            notificationTitle = mUpdateConfiguration.getAppName();
        }
        mBuilder.setContentTitle(notificationTitle);

        if(!TextUtils.isEmpty(mSubNotification)){
            mBuilder.setContentText(mSubNotification);
        }

        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setChannelId(channelId);
        mNotification = mBuilder.build();
        NuLog.d(TAG,"startNotification title:"+notificationTitle+" contentText:"+mSubNotification);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }


    /**
     * Unregisters the receiver, releases the download and quits the worker looper; the
     * notification manager is fetched here if no notification was ever started, so cancel always
     * runs.
     */
    public void onDestroy(){
        unregisterReceiver(mCommandReceiver);
        if(mHttpDownloadManager!=null) {
            mHttpDownloadManager.releaseDownload();
        }
        mServiceLooper.quit();
        if(mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }else {
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
        NuLog.i(TAG, ":UpgradeWork onDestroy.");

    }



    private boolean silentInstall(Context context, String path){
        return false;
    }

    /**
     * Hands the APK to the system installer through a view intent; if the file does not exist
     * nothing happens.
     */
    private void normalInstall(Context context,String path){
        File install = new File(path);

        if (install.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // NEW_TASK is needed because the context here is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The authority is the package name plus ".FileProvider", so a provider with that
            // authority and a path covering the file must be declared, or getUriForFile throws.
            Uri fileUri = FileProvider.getUriForFile(context.getApplicationContext(),
                    context.getPackageName() + ".FileProvider", install);
            intent.setDataAndType(fileUri,
                    "application/vnd.android.package-archive");
            NuLog.iDebug(TAG, "fileUri=" + fileUri.toString());

            // This extra only matters to the system installer and is read there, not here.
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

            context.startActivity(intent);
        }
    }

    /**
     * Verifies a finished download against the request checksums and reports the result to the
     * client; every path ends with a kill two seconds later.
     */
    private void handleDownComplete(String path){
        if (mRequest.getIsPatch()) {
            // A null MD5 means the file could not be hashed; the work then ends without telling
            // the client.
            String md5 = MD5Util.getFileMD5(path);
            if(md5 == null) {
                mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2 * 1000);
                return;
            }
            if (md5.equalsIgnoreCase(mRequest.getCheckSumPatch())) {
                try {
                    // The installed APK of this package is the base that the patch is applied to.
                    ApplicationInfo appinfo = mPackageManager.getApplicationInfo(mContext.getPackageName(), 0);
                    String oldFile = appinfo.sourceDir;

                    Bsdiff bsdiff = new Bsdiff();
                    // Writes the rebuilt APK to mDstApkFilePath from the installed APK and the
                    // downloaded patch.
                    bsdiff.applyPatchToOldApk(oldFile, mDstApkFilePath, path);

                    File patchFile = new File(path);
                    if (patchFile.exists()) {
                        patchFile.delete();
                    }

                    // The rebuilt APK must match the new-version checksum; otherwise it is deleted
                    // and a checksum error is reported.
                    String tagMd5 = MD5Util.getFileMD5(mDstApkFilePath);
                    if(tagMd5 == null) {
                        if(mDownloadBinderProxy!=null) {
                            mDownloadBinderProxy.onDownloadError(ErrorCode.DOWNLOAD_CHECKSUM_ERROR);
                        }
                        mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2 * 1000);
                        return;
                    }
                    if(tagMd5.equalsIgnoreCase(mRequest.getCheckSumNew())){
                        if(mDownloadBinderProxy!=null) {
                            mDownloadBinderProxy.onDownloadComplete(mDstApkFilePath, false);
                        }

                    }else{
                        File tagFile = new File(mDstApkFilePath);
                        if(tagFile.exists()){
                            tagFile.delete();
                        }

                        try {
                            if(mDownloadBinderProxy!=null) {
                                mDownloadBinderProxy.onDownloadError(ErrorCode.DOWNLOAD_CHECKSUM_ERROR);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            mDownloadBinderProxy = null;
                        }
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                    try {
                        if(mDownloadBinderProxy!=null) {
                            mDownloadBinderProxy.onDownloadError(ErrorCode.DOWNLOAD_CHECKSUM_ERROR);
                        }
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                        mDownloadBinderProxy = null;
                    }
                }
            } else {
                 // A patch whose MD5 does not match is deleted so the next check-install downloads
                 // it again.
                 File file =new File(path);
                if(file.exists()) {
                    file.delete();
                   }

                try {
                    if(mDownloadBinderProxy!=null) {
                        mDownloadBinderProxy.onDownloadError(ErrorCode.DOWNLOAD_CHECKSUM_ERROR);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mDownloadBinderProxy = null;
                }
            }

        }else {
            // Full download: the file itself must match the new-version checksum before the client
            // is told it is complete.
            String md5 = MD5Util.getFileMD5(path);
            if(md5 == null) {
                mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2 * 1000);
                return;
            }
            if (md5.equalsIgnoreCase(mRequest.getCheckSumNew())) {
                try {
                    if(mDownloadBinderProxy!=null) {
                        mDownloadBinderProxy.onDownloadComplete(path, false);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mDownloadBinderProxy = null;
                }
            } else {
                File file =new File(path);
                if(file.exists()) {
                    file.delete();
                }
                try {
                    if(mDownloadBinderProxy!=null) {
                        mDownloadBinderProxy.onDownloadError(ErrorCode.DOWNLOAD_CHECKSUM_ERROR);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mDownloadBinderProxy = null;
                }
            }

        }
        // Reached after every branch that did not return early, so the work always ends after
        // reporting.
        mServiceHandler.sendEmptyMessageDelayed(MSG_KILL_SERVICE, 2 * 1000);
    }

    /**
     * Does not stop anything itself; it posts onWorkTerminated to the UI handler's thread, and
     * does nothing when no listener is set.
     */
    public void stopSelf(){
        if(mWorkListener!=null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWorkListener.onWorkTerminated();
                }
            });
        }
    }

    /**
     * Uses the application context, so registration is tied to the app, not to the component that
     * created this work.
     */
    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mContext.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Callback told, on the UI handler's thread, that this work has finished and may be destroyed.
     */
    public interface WorkListener{
        void onWorkTerminated();
    }

    /**
     * Should be set before onStartCommand, because stopSelf does nothing while no listener is
     * registered.
     */
    public void setWorkListener(WorkListener listener) {
        mWorkListener = listener;
    }
}
