/*
 * Checks the fan controller end to end through FanRun. Settings writes, broadcasts and foreground
 * app changes go in; out come the fan enable node, the manual setting, a full-speed performance
 * lock, dialogs, overlay tips, analytics events and the dump text. Each test starts the service on
 * a temporary sysfs folder, drives it with put() or FanRun calls, and settles the returned looper
 * before every check. In the manual setting, 100 appears when the fan is started automatically and
 * -100 when it is stopped automatically, alongside the 0 and 1 set by hand.
 */
package cn.dradaria.fan.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.preference.Preference;

import cn.dradaria.fan.FanRun;
import cn.dradaria.fan.R;
import cn.dradaria.fan.components.CoolingFanFragmentTotal;
import cn.dradaria.fan.components.GameFanSettingsActivity;
import cn.dradaria.fan.util.FanStateMonitor;
import cn.dradaria.fan.view.FanTips;

import com.talletia.analytics.AnalyticsService;
import com.talletia.performance.mindsync.MindSyncManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FanControllerImplTest {
    /**
     * Node that holds the fan state: 1 while the fan runs, 0 when it is stopped.
     */
    private static final String FAN_NODE = "sys/class/leds/fan/fan_enable";
    /**
     * Name of the performance lock held while the fan runs at full speed.
     */
    private static final String FULL_SPEED = "cn.dradaria.fan.full.speed";

    @Rule
    public TemporaryFolder sysfs = new TemporaryFolder();

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        FanRun.reset(sysfs.getRoot());
    }

    @After
    public void tearDown() {
        FanRun.finish();
    }

    /**
     * Writes a system setting and settles the looper, so the controller has acted before the next
     * line runs.
     */
    private void put(Looper looper, String name, int value) {
        Settings.System.putInt(resolver, name, value);
        FanRun.settle(looper);
    }

    private String fan() {
        return FanRun.node(FAN_NODE);
    }

    private int manual() {
        // Gives 0 when the setting was never written.
        return Settings.System.getInt(resolver, "fan_state_of_manual", 0);
    }

    @Test
    public void mainScreenSwitchRunsTheFanFromTheAppStart() {
        Looper looper = FanRun.start();
        // The node already reads 0 right after start.
        assertEquals("0", fan());
        Activity activity = Robolectric.buildActivity(GameFanSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Preference fanSwitch = ((CoolingFanFragmentTotal) activity.getFragmentManager()
                .findFragmentById(R.id.cooling_fan_total_container)).findPreference("switch_cooling_fan");

        // Mode 0 is written without settling just before the click, and the click's effect follows
        // it: full speed, as the held lock shows.
        Settings.System.putInt(resolver, "fan_state_of_mode", 0);
        fanSwitch.performClick();
        FanRun.settle(looper);
        assertEquals("1", fan());
        assertEquals(1, Settings.Global.getInt(resolver, "game_fan_off_on", -1));
        assertTrue(MindSyncManager.Trigger.isPerformanceLockHeld(FULL_SPEED));
        // The change is also announced with a fan status broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> FanStateMonitor.ACTION_FAN_STATUS_CHANGED.equals(i.getAction())));

        // Switching to mode 1 releases the full-speed lock but keeps the fan running.
        put(looper, "fan_state_of_mode", 1);
        assertFalse(MindSyncManager.Trigger.isPerformanceLockHeld(FULL_SPEED));
        assertEquals("1", fan());

        fanSwitch.performClick();
        FanRun.settle(looper);
        assertEquals("0", fan());
        // The global on/off setting follows the switch both ways.
        assertEquals(0, Settings.Global.getInt(resolver, "game_fan_off_on", -1));
    }

    @Test
    public void callTurnsOffAllElseAndQuickChargeBeatsTheLockedScreen() {
        // Set before start, as in the next test, where the lock screen and quick charge rules are
        // checked.
        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 1);
        Looper looper = FanRun.start();
        put(looper, "fan_state_of_manual", 1);
        // A call stops the fan, and it restarts once the call ends.
        put(looper, "nubia_call_state", 1);
        assertEquals("0", fan());
        put(looper, "nubia_call_state", 0);
        assertEquals("1", fan());

        // The lock screen stops the fan, quick charging starts it again over the lock, and a call
        // still beats both.
        put(looper, "keyguard_is_showing", 1);
        assertEquals("0", fan());
        put(looper, "nubia_charging_type", 1);
        assertEquals("1", fan());
        put(looper, "nubia_call_state", 1);
        assertEquals("0", fan());
        // With the call and the charge both over, the lock screen keeps the fan off.
        put(looper, "nubia_call_state", 0);
        put(looper, "nubia_charging_type", 0);
        assertEquals("0", fan());
        // a manual switch stays as the user set it
        assertEquals(1, manual());

        // quick charging runs the fan only while its switch is on
        put(looper, "fan_state_of_charging", 0);
        // With its charging switch at 0, quick charging leaves the fan off.
        put(looper, "nubia_charging_type", 1);
        assertEquals("0", fan());
    }

    @Test
    public void automaticStartsAndStopsMarkTheSwitch() {
        // A 100 present before start is changed to -100 when the service starts.
        Settings.System.putInt(resolver, "fan_state_of_manual", 100);
        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 1);
        Looper looper = FanRun.start();
        assertEquals(-100, manual());

        // A quick charge starts the fan and marks the switch 100.
        put(looper, "nubia_charging_type", 1);
        assertEquals("1", fan());
        assertEquals(100, manual());
        // the quick charge dialog shows until it is answered
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button answers the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FanRun.settle(looper);
        put(looper, "nubia_charging_type", 0);
        assertEquals("0", fan());
        assertEquals(-100, manual());

        // Under the lock screen, charge type 2 also marks the switch 100, and ending it stops the
        // fan and marks -100.
        put(looper, "keyguard_is_showing", 1);
        put(looper, "nubia_charging_type", 2);
        assertEquals(100, manual());
        put(looper, "nubia_charging_type", 0);
        assertEquals("0", fan());
        assertEquals(-100, manual());
        // The second quick charge opened no further dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void markedGameInFrontRunsTheFanAndShowsTheTip() {
        // Overlays are allowed, so the tip window can be added.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Global.putInt(resolver, "nubia_game_launcher_first", 1);
        FanRun.addGameApp("com.game.fast", 1);
        Looper looper = FanRun.start();

        FanRun.resume("com.game.fast");
        FanRun.settle(looper);
        assertEquals("1", fan());
        assertEquals(100, manual());
        // Views added through the window manager are read back from its shadow to find the FanTips
        // overlay.
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(WindowManager.class));
        assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof FanTips));

        // Leaving the game stops the fan, marks -100 and removes the tip.
        FanRun.resume("com.android.launcher");
        FanRun.settle(looper);
        assertEquals("0", fan());
        assertEquals(-100, manual());
        assertFalse(windows.getViews().stream().anyMatch(v -> v instanceof FanTips));

        // switched off by hand in the game: the game does not turn it on again
        FanRun.resume("com.game.fast");
        FanRun.settle(looper);
        // A manual value of -4 turns the fan off at once, and coming back to the game later does
        // not undo it.
        put(looper, "fan_state_of_manual", -4);
        assertEquals("0", fan());
        FanRun.resume("com.android.launcher");
        FanRun.settle(looper);
        FanRun.resume("com.game.fast");
        FanRun.settle(looper);
        assertEquals("0", fan());
    }

    @Test
    public void benchmarkInFrontRunsTheFanAtFullSpeed() {
        Looper looper = FanRun.start();
        // This benchmark package gets full speed without being registered as a game.
        FanRun.resume("com.antutu.ABenchMark");
        FanRun.settle(looper);
        assertEquals("1", fan());
        assertTrue(MindSyncManager.Trigger.isPerformanceLockHeld(FULL_SPEED));

        FanRun.resume("com.android.launcher");
        FanRun.settle(looper);
        assertEquals("0", fan());
        // Leaving it marks the switch -100, like any automatic stop.
        assertEquals(-100, manual());
    }

    @Test
    public void shutdownKeepsTheFanOff() {
        Looper looper = FanRun.start();
        put(looper, "fan_state_of_manual", 1);
        // After a shutdown broadcast the fan stays off, even when the manual switch is turned off
        // and on again.
        context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        FanRun.settle(looper);
        assertEquals("0", fan());
        put(looper, "fan_state_of_manual", 0);
        put(looper, "fan_state_of_manual", 1);
        assertEquals("0", fan());
    }

    @Test
    public void analyticsEventsTellRateAndWays() {
        FanRun.addGameApp("com.game.fast", 1);
        Looper looper = FanRun.start();
        // Drops events recorded during start, so only the three actions below are counted.
        AnalyticsService.clear();
        // Mode 0 shows up as max_rate in the open event.
        Settings.System.putInt(resolver, "fan_state_of_mode", 0);
        put(looper, "fan_state_of_manual", 1);
        put(looper, "fan_state_of_manual", 0);
        FanRun.resume("com.game.fast");
        FanRun.settle(looper);

        List<AnalyticsService.Event> events = AnalyticsService.events();
        assertEquals(3, events.size());
        // The events come in order: opened by hand, closed by hand, opened by the game scene.
        Bundle open = events.get(0).params;
        assertEquals("manual_fan_used", events.get(0).name);
        assertEquals("max_rate", open.getString("rate_mode"));
        assertEquals("manual", open.getString("open_way"));
        Bundle close = events.get(1).params;
        // The close event carries a duration and a close way but no open way.
        assertTrue(Long.parseLong(close.getString("duration")) >= 0);
        assertEquals("manual", close.getString("close_way"));
        assertNull(close.getString("open_way"));
        assertEquals("game_scene", events.get(2).params.getString("open_way"));
    }

    @Test
    public void dumpServicePrintsEveryPart() {
        FanRun.start();
        StringWriter out = new StringWriter();
        // setupService creates the service so dump can be called directly; the PrintWriter flushes
        // on every line.
        FanControllerDumpService service = Robolectric.setupService(FanControllerDumpService.class);
        service.dump(null, new PrintWriter(out, true), new String[0]);
        // One section header the dump must contain for each request, the light, the system manager
        // and the state monitor.
        for (String part : new String[] {"FanController:", "RunningRequest:", "GameSceneRequest:",
                "QuickChargeRequest:", "ManualRequest:", "CallingRequest:", "ScreenLockRequest:",
                "FanColorfulLight:", "SystemMgr:", "FanStateMonitor:"}) {
            assertTrue(part, out.toString().contains(part));
        }
    }
}
