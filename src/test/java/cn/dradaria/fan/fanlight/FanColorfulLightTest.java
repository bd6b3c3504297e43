/*
 * Runs the fan service through FanRun with its sysfs nodes kept in a temporary folder, and checks
 * the code written to the colourful light's effect node. The inputs are settings, feature flags,
 * broadcasts and a system property. Each setting or broadcast goes through a helper that settles
 * the looper returned by FanRun.start(), so the node already holds the result when the assert
 * runs. Flags needed from the first write are set before start; flag changes made later show up at
 * the next setting change.
 */
package cn.dradaria.fan.fanlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import cn.dradaria.fan.FanRun;

import com.talletia.feature.FeatureStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class FanColorfulLightTest {
    /**
     * Nodes of the colourful light, read back through FanRun.node; null means the node was never
     * written.
     */
    private static final String EFFECT = "/sys/class/leds/aw22xxx_led/effect";
    private static final String CFG = "/sys/class/leds/aw22xxx_led/cfg";

    @Rule
    public TemporaryFolder sysfs = new TemporaryFolder();

    private Context context;
    private ContentResolver resolver;
    /**
     * Set by each test from FanRun.start(); the helpers settle it after every change.
     */
    private Looper looper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // Points FanRun at this test's fresh folder, so every node starts out unwritten.
        FanRun.reset(sysfs.getRoot());
        // A capacity of 80 keeps the battery well above level 19, where the second test sees the
        // light go out.
        shadowOf(context.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
    }

    @After
    public void tearDown() {
        // Ends the run that FanRun.start() began in the test.
        FanRun.finish();
    }

    private void system(String name, Object value) {
        Settings.System.putString(resolver, name, String.valueOf(value));
        FanRun.settle(looper);
    }

    private void global(String name, Object value) {
        Settings.Global.putString(resolver, name, String.valueOf(value));
        FanRun.settle(looper);
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        FanRun.settle(looper);
    }

    private String effect() {
        return FanRun.node(EFFECT);
    }

    @Test
    public void lightFollowsTheFanAndTheLightScreen() {
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT", true);
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT_OLD_DATA", false);
        // Written before start and without settling, so the service's first read already sees
        // them.
        Settings.System.putString(resolver, "fan_colorful_light_effect_select", "steady");
        Settings.System.putString(resolver, "fan_colorful_light_color_select", "blue");
        looper = FanRun.start();
        // With the fan off the node reads 2, the value every off case below returns to.
        assertEquals("2", effect());

        system("fan_state_of_manual", 1);
        assertEquals("104", effect());
        // The first fan-on effect also writes 1 to the cfg node.
        assertEquals("1", FanRun.node(CFG));

        // Colour and effect changes made during a preview change the code right away: red gives
        // 100, then breathe gives 30.
        system("fan_colorful_light_preview", 1);
        system("fan_colorful_light_color_select", "red");
        assertEquals("100", effect());
        system("fan_colorful_light_effect_select", "breathe");
        assertEquals("30", effect());
        system("fan_colorful_light_preview", 0);

        // Turning the fan off and on again brings back 30, so the last effect chosen in the
        // preview is kept.
        system("fan_state_of_manual", 0);
        assertEquals("2", effect());
        system("fan_state_of_manual", 1);
        assertEquals("30", effect());
        // The light's own switch puts it out even while the fan runs.
        system("fan_state_of_colorful_light_switch", 0);
        assertEquals("2", effect());
    }

    @Test
    public void mainLampLowBatteryAndDazzlingModeRuleTheDazzlingLight() {
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT", true);
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT_OLD_DATA", false);
        FeatureStore.set("COLORFULLIGHT_SUPPORT_DAZZLING", true);
        looper = FanRun.start();
        system("fan_state_of_manual", 1);
        assertEquals("104", effect());

        // With the main lamp switch at 0 the light goes out, although the fan still runs.
        global("switch_main_lamp_enable", 0);
        assertEquals("2", effect());
        global("switch_main_lamp_enable", 1);
        assertEquals("104", effect());
        // Level 19 puts the light out and level 20 lights it again, so 20 is the lowest level that
        // keeps the light on.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 19));
        assertEquals("2", effect());
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20));
        assertEquals("104", effect());

        // dazzling mode lights the lamp with its own effect while the fan is off
        system("fan_state_of_manual", 0);
        global("dazzling_fan_light_effect_select", "flow");
        global("dazzling_fan_light_color_select", "green");
        // Turning dazzling mode on, with flow and green chosen, gives 43 while the fan is off.
        global("led_light_dazzling_enable", 1);
        assertEquals("43", effect());
        // The lock screen together with screen off puts the dazzling light out, until the
        // screen-off switch is turned on.
        system("keyguard_is_showing", 1);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals("2", effect());
        global("led_light_dazzling_screen_off_enable", 1);
        assertEquals("43", effect());
        // The main lamp switch still wins over dazzling mode.
        global("switch_main_lamp_enable", 0);
        assertEquals("2", effect());
    }

    @Test
    public void codesComeFromTheTableWithDefaultsByDevice() {
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT", true);
        looper = FanRun.start();
        system("fan_state_of_manual", 1);
        // no effect or colour chosen: steady blue, in the old data format by default
        assertEquals("a4", effect());

        FeatureStore.set("ZTE_TABLET_ENABLE", true);
        // the tablet looks up the bare effect, which keeps to the old data format too
        system("fan_colorful_light_effect_select", "steady");
        assertEquals("a1", effect());
        // With the tablet flag cleared again, burst_flash with mix_color7 gives 11f.
        FeatureStore.set("ZTE_TABLET_ENABLE", false);
        system("fan_colorful_light_effect_select", "burst_flash");
        system("fan_colorful_light_color_select", "mix_color7");
        assertEquals("11f", effect());

        // a fan light without colours is only switched on
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT", false);
        // With the colourful flag cleared and this property set, choosing red still writes only 1.
        ShadowSystemProperties.override("ro.vendor.product.zte_fan", "1");
        system("fan_colorful_light_color_select", "red");
        assertEquals("1", effect());
    }

    @Test
    public void devicesWithoutAFanLightWriteNothing() {
        // With no flags and no property set, the fan node is written but neither light node is.
        looper = FanRun.start();
        system("fan_state_of_manual", 1);
        assertEquals("1", FanRun.node("sys/class/leds/fan/fan_enable"));
        assertNull(effect());
        assertNull(FanRun.node(CFG));
    }
}
