/*
 * Tracks which activity is resumed on the default display and turns that into two on/off states, a
 * game scene and a benchmark ("running") mode, telling the listeners only when a state flips.
 * Resume events arrive through the wrapper callback and are re-posted onto the handler's looper.
 * Provider change notifications post one coalesced query, also on that looper, which reloads the
 * auto-fan app and shortcut lists. The query then re-evaluates the game scene for the last resumed
 * component. The last full-screen package, activity, label, task hash and task label are published
 * in static fields for other code. Nothing updates until init() is called.
 */
package cn.dradaria.fan.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.dradaria.fan.bean.GameAppInfo;

import com.talletia.shared.wrapper.GameAssistControllerWrapper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SystemMgr {
    /**
     * Used both to query and to observe; onChange compares incoming URIs to this exact string,
     * query part included.
     */
    private static final String APPADD_URI_NOTIFY = "content://cn.dradaria.gamelauncher.db.AppAddProvider/appadd?notify=true";
    private static final String APPADD_URI_AUTHORITY = "cn.dradaria.gamelauncher.db.AppAddProvider/appadd?notify=true";
    private static final String SHORTCUT_ADDS_URI_NOTIFY = "content://cn.dradaria.gamelauncher.db.AppAddProvider/shortcut_adds?notify=true";
    private static final String SHORTCUT_ADDS_URI_AUTHORITY = "cn.dradaria.gamelauncher.db.AppAddProvider/shortcut_adds?notify=true";
    private static final String ATTR_SHORTCUT_COMPONENT = "component";
    private static final String ATTR_SHORTCUT_LABEL = "label";
    private static final String ATTR_SHORTCUT_ID = "shortcutId";
    private static final String ATTR_SHORTCUT_LABEL_HASH = "hashcode";
    /**
     * Same "component" column as shortcuts; its text is comma-separated and only the part before
     * the first comma is kept as the package.
     */
    private static final String ATTR_APP_NAME = "component";
    private static final String ATTR_AUTO_GAME_FAN = "autoOpenFan";
    /**
     * Rows whose autoOpenFan equals 1 enter the lists; any other value is dropped.
     */
    private static final int AUTO_GAME_FAN_OPEN = 1;

    private static final int WINDOWING_MODE_UNDEFINED = 0;
    private static final int WINDOWING_MODE_FULLSCREEN = 1;
    private static final int WINDOWING_MODE_FREEFORM = 5;
    public static final int WINDOWING_MODE_MULTI_MFV = 86;

    private static String TAG = "SystemMgr";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SystemMgr mInstance;
    /**
     * Rewritten on every isGameSceneApp call; it is true only when the last match came from the
     * shortcut list.
     */
    private static boolean mIsShortcut;

    /**
     * These start as empty strings and zero, so the equals and hash comparisons in
     * onTopActivityChange work before the first resume; 0 is also what getTaskHashcode yields
     * without extras.
     */
    public static String sResumedFullscreenPackage = "";
    public static String sResumedFullscreenActivity = "";
    public static String sResumedFullscreenName = "";
    public static String sResumedTaskLabel = "";
    public static int sResumedTaskHashcode = 0;

    private onGameSceneListener mGameSceneListener;
    private onRunningListener mRunningListener;
    private ContentObserver mObserver;
    private Handler mHandler;
    private Context mContext;
    /**
     * This is the last component that passed the change check, whatever its windowing mode; it
     * stays null until then, and the post-query re-evaluation uses it.
     */
    private ComponentName mResumedComponentName;

    /**
     * This holds the last state sent to listeners, and listeners fire only when it changes.
     * Because it starts false, no call happens until a game first comes up.
     */
    private boolean mIsGameSceneApp = false;
    /**
     * After each query the list is rebuilt elsewhere and swapped in whole under its own monitor.
     */
    private final List<GameAppInfo> mGameFanAppList = new ArrayList<>();
    private final List<GameAppInfo> mGameFanShortCutList = new ArrayList<>();
    private boolean mIsRunningApp = false;
    /**
     * When a component matches either list, game-scene evaluation is skipped, so the previous
     * state holds and no listener fires.
     */
    private final static List<String> WHITE_PKG_LIST = Arrays.asList("cn.dradaria.gameassist");
    /**
     * Entries are compared with flattenToShortString, so a class inside its own package takes the
     * "pkg/.Class" form.
     */
    private final static List<String> WHITE_ACTIVITY_LIST = Arrays.asList(
            "com.android.systemui/.media.MediaProjectionPermissionActivity", // 录屏设置
            "cn.dradaria.gamehighlights/.Activity.MainActivity", // 游戏高光
            "cn.dradaria.gamehighlights/.Activity.PreviewActivity", // 游戏高光媒体预览界面
            "com.talletia.videoplayer/.VideoPlayerActivity", // 视频播放器
            "cn.dradaria.videoeditor/.simpleeditor.SimpleVideoEditorActivity", // 视频剪辑
            "com.android.settings/cn.dradaria.settings.deviceinfo.UsbModeChooserActivity", // usb连接模式弹窗
            "com.android.settings/com.talletia.settings.connecteddevice.UsbModeChooserActivity",
            "cn.dradaria.touping/.WiredTouPingMainActivity" // 连接投屏
    );

    //跑分app包名集合
    private static final List<String> RUNNING_POINT_PACKAGES = Arrays.asList(
        "com.antutu.ABenchMark",
        "com.antutu.benchmark.full",
        "com.futuremark.dmandroid.application",
        "com.futuremark.dmandroid.application:workload",
        "com.futuremark.pcmark.android.benchmark",
        "com.futuremark.pcmark.android.benchmark:workload",
        "com.glbenchmark.glbenchmark27",
        "com.primatelabs.geekbench5",
        "com.primatelabs.geekbench6",
        "com.ludashi.benchmark",
        "com.ludashi.benchmark2"
    );

    /**
     * This is called on the handler thread with the new state, only on a transition.
     */
    public interface onGameSceneListener {
        void onGameSceneChange(boolean isGameScene);
    }

    public interface onRunningListener {
        void onRunningChange(boolean isRunningMode);
    }

    /**
     * Only stores its arguments; registration waits for init.
     */
    public SystemMgr(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * The context and handler from the first call are kept; later arguments are ignored.
     */
    public static SystemMgr getInstance(Context context, Handler handler) {
        if (mInstance == null) {
            synchronized (SystemMgr.class) {
                if (mInstance == null) {
                    mInstance = new SystemMgr(context, handler);
                }
            }
        }
        return mInstance;
    }

    /**
     * Registers the resume callback first, then the observers, which also post the first list
     * load.
     */
    public void init() {
        FLog.w(TAG, "init...");
        GameAssistControllerWrapper.registerFullActivityResumedCallback(this::onActivityResumed);
        initObserver();
    }

    private void initObserver() {
        // Posts the first load right away, so the lists are filled without waiting for a change
        // notification.
        updateGameFanLauncherAppList();
        mObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // The observers are registered without descendants, so the provider must notify
                // these exact URIs.
                if (uri.equals(Uri.parse(APPADD_URI_NOTIFY)) || uri.equals(Uri.parse(SHORTCUT_ADDS_URI_NOTIFY))) {
                    updateGameFanLauncherAppList();
                }
            }
        };
        try {
            mContext.getContentResolver().registerContentObserver(Uri.parse(APPADD_URI_NOTIFY), false, mObserver);
            mContext.getContentResolver().registerContentObserver(Uri.parse(SHORTCUT_ADDS_URI_NOTIFY), false, mObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onActivityResumed(ComponentName componentName, ActivityInfo info, int windowingMode, int activityType,
            int configChanges, int displayId, int pid, int taskId, Bundle extras) {
        // Only display 0 is handled; a resume on any other display is logged and leaves every
        // state unchanged.
        if (displayId != 0) {
            FLog.d(TAG, "displayId is :" + displayId);
            return;
        }

        onTopActivityChange(componentName, info, windowingMode, extras);
    }

    private void onTopActivityChange(ComponentName componentName, ActivityInfo info, int windowingMode, Bundle extras) {
        // The callback may arrive on another thread. Re-posting to the handler's looper runs every
        // state read and write on the same thread as the provider reloads.
        if (Looper.myLooper() != mHandler.getLooper()) {
            mHandler.post(() -> onTopActivityChange(componentName, info, windowingMode, extras));
            return;
        }

        String newFullscreenPackageName = componentName.getPackageName();
        String newFullscreenActivityName = componentName.getClassName();
        String label = info.loadLabel(mContext.getPackageManager()).toString();
        // A missing task hash gives 0, and a hash with no matching shortcut gives the label "".
        final int hashCode = getTaskHashcode(extras);
        String taskLabel = getTaskLabel(hashCode);
        // Counts as a change if the package differs or the task hash differs. For example, the
        // same package opened first as a plain task (hash 0) and then through a shortcut task
        // (hash 123) counts twice. The same package with the same hash is ignored entirely.
        if (!TextUtils.isEmpty(newFullscreenPackageName)
                && (!sResumedFullscreenPackage.equals(newFullscreenPackageName) || sResumedTaskHashcode != hashCode)) {
            mResumedComponentName = componentName;
            // Only these modes update the statics. Freeform and other modes still set
            // mResumedComponentName and run both evaluations, but those read the previous
            // full-screen values.
            if (windowingMode == WINDOWING_MODE_UNDEFINED || windowingMode == WINDOWING_MODE_FULLSCREEN
                    || windowingMode == WINDOWING_MODE_MULTI_MFV) {
                sResumedFullscreenPackage = newFullscreenPackageName;
                sResumedFullscreenActivity = newFullscreenActivityName;
                sResumedFullscreenName = label;
                sResumedTaskHashcode = hashCode;
                sResumedTaskLabel = taskLabel;
            }
            FLog.d(TAG, "sResumedFullscreenPackage:" + sResumedFullscreenPackage
                    + " sResumedFullscreenActivity:" + sResumedFullscreenActivity
                    + " sResumedFullscreenName:" + sResumedFullscreenName
                    + " sResumedTaskHashcode:" + sResumedTaskHashcode
                    + " sResumedTaskLabel:" + sResumedTaskLabel
                    + " windowMode:" + windowingMode);
            // The game scene is evaluated before the running mode, so its listener is notified
            // first.
            updateGameSceneFan(componentName);
            updateRunningFan();
        }
    }

    private int getTaskHashcode(Bundle extras) {
        if (extras == null) {
            return 0;
        }
        // Returns 0 when the key is absent, which matches the initial sResumedTaskHashcode.
        return extras.getInt("task_hash_code", 0);
    }

    private String getTaskLabel(int hashCode) {
        // Compared as decimal text against the stored string, so -42 matches "-42". The first
        // matching shortcut wins.
        String hashText = Integer.toString(hashCode);
        for (GameAppInfo gameAppInfo : mGameFanShortCutList) {
            if (hashText.equals(gameAppInfo.getLabelHashCode())) {
                return gameAppInfo.getLabel();
            }
        }
        return "";
    }

    private void updateRunningFan() {
        // Reads the published full-screen package, not the component just resumed.
        boolean isRunningApp = isRunningApp(sResumedFullscreenPackage);
        FLog.d(TAG, "isRunningApp, isRunningApp:" + mIsRunningApp + " -> " + isRunningApp);
        if (isRunningApp != mIsRunningApp) {
            mIsRunningApp = isRunningApp;
            if (mRunningListener != null) {
                mRunningListener.onRunningChange(isRunningApp);
            }
        }
    }

    private void updateGameSceneFan(ComponentName componentName) {
        // Null until the first resume passes the change check, so a query that finishes earlier
        // only reloads the lists.
        if (componentName == null) {
            FLog.w(TAG, "componentName is null !");
            return;
        }

        if (isNeedFilter(componentName)) {
            return;
        }

        // Evaluated against the static full-screen values, not the component argument.
        boolean isGamePackage = isGameSceneApp(sResumedFullscreenPackage, sResumedTaskHashcode);
        FLog.d(TAG, "updateGameSceneFan, isGameSceneApp:" + mIsGameSceneApp + " -> " + isGamePackage);
        if (isGamePackage != mIsGameSceneApp) {
            mIsGameSceneApp = isGamePackage;
            if (mGameSceneListener != null) {
                mGameSceneListener.onGameSceneChange(isGamePackage);
            }
        }
    }

    private boolean isNeedFilter(ComponentName componentName) {
        String packageName = componentName.getPackageName();
        String shortComponentName = componentName.flattenToShortString();

        // The package list is checked before the activity list.
        if (WHITE_PKG_LIST.contains(packageName)) {
            FLog.d(TAG, "isNeedFilter, whitePackageName.contains:" + packageName);
            return true;
        }

        if (WHITE_ACTIVITY_LIST.contains(shortComponentName)) {
            FLog.d(TAG, "isNeedFilter, whiteActivityName.contains:" + shortComponentName);
            return true;
        }
        return false;
    }

    /**
     * Runs on the handler thread. A null app cursor returns early, skipping the shortcut query and
     * the re-evaluation. An exception in either query is logged and execution moves on, keeping
     * the previous list.
     */
    private void queryGameFanLauncherProvider() {
        ContentResolver cr = mContext.getContentResolver();
        try (Cursor cursor = cr.query(Uri.parse(APPADD_URI_NOTIFY), null, null, null, null)) {
            if (cursor != null) {
                int componentIndex = cursor.getColumnIndex(ATTR_APP_NAME);
                int autoOpenIndex = cursor.getColumnIndex(ATTR_AUTO_GAME_FAN);

                List<GameAppInfo> list = new ArrayList<>();
                // Rewinds to before the first row, so the loop's first moveToNext lands on row 0.
                cursor.moveToPosition(-1);
                FLog.d(TAG, "**********Game Fan App List*********cursor.count:" + cursor.getCount());
                while (cursor.moveToNext()) {
                    String componentName = cursor.getString(componentIndex);
                    // For example, "a.b,a.b.Main" gives "a.b", and text with no comma is kept
                    // whole.
                    String packageName = componentName.split(",")[0];
                    int isAutoOpen = cursor.getInt(autoOpenIndex);

                    if (isAutoOpen == AUTO_GAME_FAN_OPEN) {
                        GameAppInfo info = new GameAppInfo();
                        info.setPackageName(packageName);
                        list.add(info);
                    }
                }

                // The new list is built locally and swapped in under the lock, so lock holders
                // never see it half filled.
                synchronized (mGameFanAppList) {
                    mGameFanAppList.clear();
                    mGameFanAppList.addAll(list);
                }
                FLog.d(TAG, "queryGameFanAppProvider, mGameFanAppList:(" + mGameFanAppList.size() + ")" + mGameFanAppList);
            } else {
                FLog.w(TAG, "notice : queryGameFanLauncherProvider cursor == null !");
                return;
            }
        } catch (Exception e) {
            FLog.e(TAG, "Failed load game fan Launcher data.", e);
            e.printStackTrace();
        }
        // Shortcut rows also carry a label, a shortcut id and the label hash as text; the hash is
        // what ties a resumed task to a shortcut.
        try (Cursor cursor = cr.query(Uri.parse(SHORTCUT_ADDS_URI_NOTIFY), null, null, null, null)) {
            if (cursor != null) {
                int componentIndex = cursor.getColumnIndex(ATTR_SHORTCUT_COMPONENT);
                int labelIndex = cursor.getColumnIndex(ATTR_SHORTCUT_LABEL);
                int shortcutIdIndex = cursor.getColumnIndex(ATTR_SHORTCUT_ID);
                int labelHashIndex = cursor.getColumnIndex(ATTR_SHORTCUT_LABEL_HASH);
                int autoOpenIndex = cursor.getColumnIndex(ATTR_AUTO_GAME_FAN);

                List<GameAppInfo> list = new ArrayList<>();
                cursor.moveToPosition(-1);
                FLog.d(TAG, "**********Game Fan Shortcut List*********cursor.count:" + cursor.getCount());
                while (cursor.moveToNext()) {
                    String componentName = cursor.getString(componentIndex);
                    String packageName = componentName.split(",")[0];
                    String label = cursor.getString(labelIndex);
                    String shortcutId = cursor.getString(shortcutIdIndex);
                    String hashcode = cursor.getString(labelHashIndex);
                    int isAutoOpen = cursor.getInt(autoOpenIndex);

                    if (isAutoOpen == AUTO_GAME_FAN_OPEN) {
                        GameAppInfo info = new GameAppInfo();
                        info.setPackageName(packageName);
                        info.setLabel(label);
                        info.setShortcutId(shortcutId);
                        info.setLabelHashCode(hashcode);
                        list.add(info);
                    }
                }

                synchronized (mGameFanShortCutList) {
                    mGameFanShortCutList.clear();
                    mGameFanShortCutList.addAll(list);
                }
                FLog.d(TAG, "queryGameShortcutProvider, mGameFanShortCutList:(" + mGameFanShortCutList.size() + ")" + mGameFanShortCutList);
            } else {
                FLog.w(TAG, "notice : queryGameShortcutProvider cursor == null !");
                // A null shortcut cursor skips the re-evaluation below.
                return;
            }
        } catch (Exception e) {
            FLog.e(TAG, "Failed load game fan shortcut data.", e);
            e.printStackTrace();
        }
        // Re-evaluates the component already in front, so flagging or unflagging it in the
        // provider flips the state without waiting for another resume.
        updateGameSceneFan(mResumedComponentName);
    }

    private void updateGameFanLauncherAppList() {
        // Removing before posting leaves at most one pending query, so a burst of notifications
        // causes a single reload.
        mHandler.removeCallbacks(updateAppListRunnable);
        mHandler.post(updateAppListRunnable);
    }

    private final Runnable updateAppListRunnable = this::queryGameFanLauncherProvider;

    private boolean isGameSceneApp(String pkg, int hashcode) {
        // A shortcut hash match takes precedence over a package match and marks the result as a
        // shortcut. A task hash of 0 becomes "0", so it matches only a shortcut row stored with
        // that text.
        mIsShortcut = false;
        String hashText = Integer.toString(hashcode);
        for (GameAppInfo gameAppInfo : mGameFanShortCutList) {
            if (hashText.equals(gameAppInfo.getLabelHashCode())) {
                mIsShortcut = true;
                return true;
            }
        }
        for (GameAppInfo gameAppInfo : mGameFanAppList) {
            if (pkg.equals(gameAppInfo.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isRunningApp(String pkg) {
        for (String runningPackage : RUNNING_POINT_PACKAGES) {
            if (pkg.equals(runningPackage))
                return true;
        }
        return false;
    }

    public void setOnRunningListener(onRunningListener listener) {
        mRunningListener = listener;
    }

    public void setOnGameSceneListener(onGameSceneListener listener) {
        mGameSceneListener = listener;
    }

    /**
     * Returns "" until a full-screen resume has been recorded.
     */
    public static String getCurFullscreenPackage() {
        return sResumedFullscreenPackage;
    }

    public static String getCurFullscreenActivity() {
        return sResumedFullscreenActivity;
    }

    public static String getCurFullscreenName() {
        return sResumedFullscreenName;
    }

    /**
     * Reflects the most recent unfiltered game-scene evaluation.
     */
    public static boolean isShortcut() {
        return mIsShortcut;
    }

    public static String getCurTaskLabel() {
        return sResumedTaskLabel;
    }

    public static int getCurTaskHashcode() {
        return sResumedTaskHashcode;
    }

    /**
     * The list contents print through GameAppInfo's toString.
     */
    public void dump(PrintWriter pw) {
        pw.println(getClass().getSimpleName() + ":");
        pw.println("\t" + "mGameFanAppList = " + mGameFanAppList);
        pw.println("\t" + "mGameFanShortCutList = " + mGameFanShortCutList);
    }
}
