/*
 * Tests RotationWatcher against the window manager installed by
 * WrapperExample.standInWindowManager(), which returns the list of IRotationWatcher objects
 * registered through it. A turn is simulated in two steps: the shadow display's rotation is set
 * first, then onRotationChanged is called on the registered watcher, so the new rotation is
 * already on the display when the watcher hears of it. Each test disables its watcher at the end.
 * The @After step clears WindowManagerGlobal's cached service so every test starts from an empty
 * field.
 */
package com.talletia.shared.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.IRotationWatcher;
import android.view.IWindowManager;
import android.view.Surface;
import android.view.WindowManagerGlobal;

import com.talletia.activityevent.WrapperExample;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotationWatcherTest {

    @After
    public void restoreWindowManager() {
        // sWindowManagerService is static, so without this step the replaced or proxied service
        // would carry over into later tests.
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", null);
    }

    @Test
    public void watcherHearsTheTurnAndGetRotantionAnswersIt() throws Exception {
        List<IRotationWatcher> windowManagerWatchers = WrapperExample.standInWindowManager();
        List<Integer> heard = new ArrayList<>();
        RotationWatcher watcher = new RotationWatcher(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onRotationChanged(int rotation) {
                heard.add(rotation);
            }
        };
        watcher.enable();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        windowManagerWatchers.get(0).onRotationChanged(Surface.ROTATION_90);

        // ROTATION_0 comes first, before any turn, so enabling reports the current rotation once.
        assertEquals(List.of(Surface.ROTATION_0, Surface.ROTATION_90), heard);
        assertEquals(Surface.ROTATION_90, RotationWatcher.getRotantion(0));
        watcher.disable();
    }

    @Test
    public void watcherRefusedByTheWindowManagerCanBeEnabledAgain() throws Exception {
        List<IRotationWatcher> windowManagerWatchers = WrapperExample.standInWindowManager();
        Object standIn = ReflectionHelpers.getStaticField(WindowManagerGlobal.class, "sWindowManagerService");
        boolean[] refuse = {true};
        // The proxy throws RemoteException on the first watchRotation call only and forwards every
        // other call to the installed service. refuse is an array so the lambda can change it.
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService",
                Proxy.newProxyInstance(IWindowManager.class.getClassLoader(), new Class<?>[] {IWindowManager.class},
                        (proxy, method, args) -> {
                            if (refuse[0] && method.getName().equals("watchRotation")) {
                                refuse[0] = false;
                                throw new RemoteException("refused");
                            }
                            return method.invoke(standIn, args);
                        }));
        List<Integer> heard = new ArrayList<>();
        RotationWatcher watcher = new RotationWatcher(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onRotationChanged(int rotation) {
                heard.add(rotation);
            }
        };
        watcher.enable();
        // A refused registration leaves the window manager with no watcher.
        assertEquals(0, windowManagerWatchers.size());

        watcher.enable();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        windowManagerWatchers.get(0).onRotationChanged(Surface.ROTATION_90);
        // Only one ROTATION_0 is heard over both enable calls, and the second enable registers
        // normally, so the refusal does not stop a later enable.
        assertEquals(List.of(Surface.ROTATION_0, Surface.ROTATION_90), heard);
        watcher.disable();
    }

    @Test
    public void postedCallGetsTheMetricsOfItsOwnRotation() throws Exception {
        List<IRotationWatcher> windowManagerWatchers = WrapperExample.standInWindowManager();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // At ROTATION_0 the display has xdpi 400 and ydpi 420, and each turn below swaps them.
        display.setXdpi(400);
        display.setYdpi(420);
        List<Float> heardXdpi = new ArrayList<>();
        RotationWatcher watcher = new RotationWatcher(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onRotationChanged(int rotation) {
                heardXdpi.add(getDisplayMetrics().xdpi);
            }
        };
        // Given a handler, the callbacks are posted to the main looper, so none of them runs until
        // the idle below.
        watcher.enable(new Handler(Looper.getMainLooper()));
        // Two turns, each swapping the x and y densities, arrive before the main thread runs the
        // posted calls.
        display.setRotation(Surface.ROTATION_90);
        display.setXdpi(420);
        display.setYdpi(400);
        windowManagerWatchers.get(0).onRotationChanged(Surface.ROTATION_90);
        display.setRotation(Surface.ROTATION_0);
        display.setXdpi(400);
        display.setYdpi(420);
        windowManagerWatchers.get(0).onRotationChanged(Surface.ROTATION_0);
        shadowOf(Looper.getMainLooper()).idle();

        // If the metrics were read when the calls run, all three values would be 400, the
        // display's final value. The 420 in the middle shows that each posted call kept the
        // metrics of its own turn.
        assertEquals(List.of(400f, 420f, 400f), heardXdpi);
        watcher.disable();
    }
}
