/*
 * Checks that a monitor registered twice with the same value receives one copy of an event
 * reported with that value, and nothing once it has unregistered.
 */
package com.talletia.activityevent;

import static org.junit.Assert.assertEquals;

import com.talletia.activityevents.ActivityEventsManager;
import com.talletia.shared.wrapper.ActivityEventTypeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WrapperExampleTest {

    @Test
    public void monitorGetsEventsUntilUnregistered() {
        List<String> seen = new ArrayList<>();
        AbsActivityEventMonitor monitor = new AbsActivityEventMonitor(RuntimeEnvironment.getApplication(), "Test") {
            @Override
            void onActivityEvent(int type, String packageName, String className, String state) {
                seen.add(type + " " + packageName + "/" + className + " " + state);
            }
        };
        monitor.registerActivityEvent(2);
        // The second registration must not double delivery; the assertion expects a single entry.
        monitor.registerActivityEvent(2);
        ActivityEventsManager.reportActivityEvent(ActivityEventTypeWrapper.AM_RESUME_ACTIVITY,
                "com.example.game", "com.example.game.Main", "RESUMED", 100, 0, 2);
        // One unregister call is enough even after two registrations, because the stop event
        // reported next must not arrive.
        monitor.unregisterActivityEvent();
        ActivityEventsManager.reportActivityEvent(ActivityEventTypeWrapper.AM_STOP_ACTIVITY,
                "com.example.game", "com.example.game.Main", "STOPPED", 100, 0, 2);

        // The resume event reaches the monitor with type 1, and the stop event is absent.
        assertEquals(List.of("1 com.example.game/com.example.game.Main RESUMED"), seen);
    }
}
