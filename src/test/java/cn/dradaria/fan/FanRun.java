package cn.dradaria.fan;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.fan.fanaudio.FanStartupAudioPlayer;
import cn.dradaria.fan.fanlight.FanColorfulLight;
import cn.dradaria.fan.util.FanStateMonitor;
import cn.dradaria.fan.util.SystemMgr;

import com.talletia.analytics.AnalyticsService;
import com.talletia.feature.FeatureStore;
import com.talletia.gameassist.GameAssistController;
import com.talletia.gameassist.ext.system.PowerStateMonitorProxy;
import com.talletia.performance.mindsync.MindSyncManager;

import cn.dradaria.gamelauncher.db.AppAddProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Test support: runs the controller that FanApplication started, on its own looper, against
 * fresh stand-ins (the app's singletons outlive a Robolectric test, so they are cleared first).
 */
public final class FanRun {
    private FanRun() {
    }

    /**
     * Points the game-assist stand-in at sysfsRoot and clears what earlier tests left.
     * Call first; set the features a test needs after it, then start().
     */
    public static void reset(File sysfsRoot) {
        System.setProperty(GameAssistController.PROP_SYSFS_ROOT, sysfsRoot.getPath());
        FeatureStore.clear();
        AnalyticsService.clear();
        // The singletons are nulled so the next getInstance builds them against this test's
        // application.
        ReflectionHelpers.setStaticField(SystemMgr.class, "mInstance", null);
        // "" and 0 are the resumed-task state before any resume report.
        ReflectionHelpers.setStaticField(SystemMgr.class, "sResumedFullscreenPackage", "");
        ReflectionHelpers.setStaticField(SystemMgr.class, "sResumedTaskHashcode", 0);
        ReflectionHelpers.setStaticField(FanStateMonitor.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FanColorfulLight.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FanStartupAudioPlayer.class, "mInstance", null);
        // The game-assist callbacks and the trigger locks live in objects that outlive a test, so
        // they are emptied as well.
        ReflectionHelpers.setStaticField(PowerStateMonitorProxy.class, "sInstance", null);
        ((List<?>) ReflectionHelpers.getField(GameAssistController.getInstance(), "mCallbacks")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(MindSyncManager.Trigger.class, "sLocks")).clear();
    }

    /**
     * Leaves no feature or sysfs folder setting to later tests.
     */
    public static void finish() {
        // Clears the same settings as reset(), so no test depends on the order tests run in.
        FeatureStore.clear();
        System.clearProperty(GameAssistController.PROP_SYSFS_ROOT);
    }

    /**
     * Lets the app's controller pass its 3 s start delay; returns the controller's looper.
     */
    public static Looper start() {
        // FanApplication must already have created the controller; its handler's looper is found
        // by reflection.
        Handler handler = ReflectionHelpers.getField(FanApplication.getInstance().getFanController(), "mHandler");
        Looper looper = handler.getLooper();
        // Moves the looper clock 3 s forward, so messages delayed up to 3 s run.
        shadowOf(looper).idleFor(Duration.ofSeconds(3));
        settle(looper);
        return looper;
    }

    /**
     * Runs what is queued on the controller's looper and the main looper.
     */
    public static void settle(Looper looper) {
        // Each looper may post to the other. Three rounds cover that, but work passed back and
        // forth more often stays queued.
        for (int i = 0; i < 3; i++) {
            shadowOf(looper).idle();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The content of a node in the stand-in sysfs, or null when it was never written.
     */
    public static String node(String path) {
        File file = GameAssistController.nodeFile(path);
        try {
            // null tells a node that was never written apart from one written empty.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (java.io.IOException e) {
            // Rethrown unchecked so tests need not declare IOException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers the game launcher's provider stand-in and marks a game app (component
     * "pkg,pkg.Main") for the auto fan or not.
     */
    public static void addGameApp(String pkg, int autoOpenFan) {
        ensureLauncherProvider();
        ContentValues values = new ContentValues();
        // For example, pkg "com.a" gives "com.a,com.a.Main".
        values.put("component", pkg + "," + pkg + ".Main");
        values.put("autoOpenFan", autoOpenFan);
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://" + AppAddProvider.AUTHORITY + "/appadd?notify=true"), values);
    }

    /**
     * Like addGameApp for a shortcut. For example, label "Race" gets shortcutId "Race-id". The
     * task hash is stored as text.
     */
    public static void addGameShortcut(String pkg, String label, int taskHash, int autoOpenFan) {
        ensureLauncherProvider();
        ContentValues values = new ContentValues();
        values.put("component", pkg + "," + pkg + ".Main");
        values.put("label", label);
        values.put("shortcutId", label + "-id");
        values.put("hashcode", Integer.toString(taskHash));
        values.put("autoOpenFan", autoOpenFan);
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://" + AppAddProvider.AUTHORITY + "/shortcut_adds?notify=true"), values);
    }

    /**
     * Registers the provider only once per application. An existing client is closed right away so
     * none stays held.
     */
    public static void ensureLauncherProvider() {
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(AppAddProvider.AUTHORITY);
        if (client == null) {
            Robolectric.setupContentProvider(AppAddProvider.class, AppAddProvider.AUTHORITY);
        } else {
            client.close();
        }
    }

    /**
     * Reports through the game-assist stand-in that activity pkg/cls resumed.
     */
    public static void resume(String pkg, String cls, int windowingMode, int displayId, int taskId, int taskHash) {
        // The task hash travels in the extras under "task_hash_code".
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = cls;
        info.nonLocalizedLabel = pkg;
        Bundle extras = new Bundle();
        extras.putInt("task_hash_code", taskHash);
        GameAssistController.getInstance().notifyFullActivityResumed(new ComponentName(pkg, cls), info,
                windowingMode, 1, 0, displayId, 1000, taskId, extras);
    }

    /**
     * pkg/.Main resumed full screen on display 0.
     */
    public static void resume(String pkg) {
        // Task id 5 and hash 0 are fixed, so repeated calls report the same task.
        resume(pkg, pkg + ".Main", 1, 0, 5, 0);
    }
}
