package com.talletia.shared.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.IRotationWatcher;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotationWatcherTest {

    @After
    public void restoreWindowManager() {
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

        assertEquals(List.of(Surface.ROTATION_0, Surface.ROTATION_90), heard);
        assertEquals(Surface.ROTATION_90, RotationWatcher.getRotantion(0));
        watcher.disable();
    }
}
