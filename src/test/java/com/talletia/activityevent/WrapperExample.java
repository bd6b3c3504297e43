/*
 * Runs three helpers under Robolectric and prints what each does. SystemPropertiesWrapper sets and
 * reads a property with int and long defaults. A RotationWatcher hears a display turn through a
 * window manager built as a dynamic proxy. An AbsActivityEventMonitor subclass receives events
 * reported through ActivityEventsManager until it unregisters. In run, standInWindowManager is
 * called before watcher.enable() so the watcher's registration lands in the returned list, and the
 * static field is cleared afterwards.
 */
package com.talletia.activityevent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Process;
import android.view.IRotationWatcher;
import android.view.IWindowManager;
import android.view.Surface;
import android.view.WindowManagerGlobal;

import com.talletia.activityevents.ActivityEventsManager;
import com.talletia.shared.common.RotationWatcher;
import com.talletia.shared.wrapper.ActivityEventTypeWrapper;
import com.talletia.shared.wrapper.SystemPropertiesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The wrapper library's example (not a test; README: mvn test -Dtest=WrapperExample): reads and
 * writes system properties through SystemPropertiesWrapper, lets a RotationWatcher hear the
 * display turn, and registers an AbsActivityEventMonitor that receives an activity event. It
 * sits in com.talletia.activityevent because a monitor's onActivityEvent(type, pkg, cls, state)
 * is package-private there.
 */
@RunWith(RobolectricTestRunner.class)
public class WrapperExample {

    /** Prints the games it sees resumed. */
    static class GameMonitor extends AbsActivityEventMonitor {
        GameMonitor(Context context) {
            super(context, "Game");
        }

        @Override
        void onActivityEvent(int type, String packageName, String className, String state) {
            System.out.println("monitor: event " + type + " " + packageName + "/" + className + " " + state);
        }
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // The property is written first, so the reads that follow return 3 as a string and as an
        // int; the long read uses a property never set and so returns its default 42.
        SystemPropertiesWrapper.set("persist.sys.fan.level", "3");
        System.out.println("set persist.sys.fan.level to 3; read back " + SystemPropertiesWrapper.get("persist.sys.fan.level")
                + ", as int " + SystemPropertiesWrapper.getInt("persist.sys.fan.level", 0)
                + "; unset persist.sys.fan.none as long with default 42: "
                + SystemPropertiesWrapper.getLong("persist.sys.fan.none", 42L));

        // Installed before the watcher is enabled, so a registration made by enable() goes to the
        // proxy and is kept in this list.
        List<IRotationWatcher> windowManagerWatchers = standInWindowManager();
        RotationWatcher watcher = new RotationWatcher(context) {
            @Override
            protected void onRotationChanged(int rotation) {
                System.out.println("watcher: rotation " + rotation + ", size " + getSize()
                        + (isHorizontal() ? " (horizontal)" : " (portrait)"));
            }
        };
        watcher.enable();
        // The proxy stores watchers but never calls them, so the loop below delivers the turn to
        // each registered watcher by hand.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        System.out.println("display turned to rotation " + Surface.ROTATION_90 + "; the window manager tells "
                + windowManagerWatchers.size() + " watcher");
        for (IRotationWatcher registered : windowManagerWatchers) {
            registered.onRotationChanged(Surface.ROTATION_90);
        }
        System.out.println("RotationWatcher.getRotantion(0) = " + RotationWatcher.getRotantion(0));
        // Disabling while the proxy is still installed means any removal call reaches it and drops
        // the watcher from the list.
        watcher.disable();
        // Clearing the field keeps the proxy out of everything that runs after the rotation part.
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", null);

        GameMonitor monitor = new GameMonitor(context);
        // The events below are reported with the same where value that the monitor registers with.
        int where = 1;
        monitor.registerActivityEvent(where);
        System.out.println("service reports a resumed game activity");
        ActivityEventsManager.reportActivityEvent(ActivityEventTypeWrapper.AM_RESUME_ACTIVITY,
                "com.example.racing", "com.example.racing.MainActivity", "RESUMED",
                Process.myPid(), 0, where);
        // After this call the pause report below reaches no monitor, so no "monitor:" line follows
        // it.
        monitor.unregisterActivityEvent();
        System.out.println("unregistered; service reports a pause");
        ActivityEventsManager.reportActivityEvent(ActivityEventTypeWrapper.AM_PAUSE_ACTIVITY,
                "com.example.racing", "com.example.racing.MainActivity", "PAUSED",
                Process.myPid(), 0, where);
    }

    /**
     * Puts a window manager in place that keeps the rotation watchers registered with it (the
     * platform one would tell them when the display turns) and answers the display's rotation.
     * Setting WindowManagerGlobal.sWindowManagerService back to null restores the usual one.
     */
    public static List<IRotationWatcher> standInWindowManager() {
        // Shared by the proxy's handler and the caller: watchRotation adds to it,
        // removeRotationWatcher removes from it, and the caller reads it to deliver rotations.
        List<IRotationWatcher> watchers = new ArrayList<>();
        Object windowManager = Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
                new Class<?>[] {IWindowManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "watchRotation":
                            watchers.add((IRotationWatcher) args[0]);
                            // watchRotation answers with the current rotation, so a watcher learns
                            // the display's state at the moment it registers.
                            return ShadowDisplay.getDefaultDisplay().getRotation();
                        case "removeRotationWatcher":
                            // List.remove(Object) matches by equals, so it drops the same watcher
                            // object that watchRotation added.
                            watchers.remove(args[0]);
                            return null;
                        default:
                            // Every other interface method returns the zero value of its return
                            // type (null, false or 0) instead of throwing.
                            return ReflectionHelpers.defaultValueForType(method.getReturnType().getName());
                    }
                });
        // WindowManagerGlobal hands out the object kept in this static field, so code asking it
        // for the window manager gets the proxy.
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", windowManager);
        return watchers;
    }
}
