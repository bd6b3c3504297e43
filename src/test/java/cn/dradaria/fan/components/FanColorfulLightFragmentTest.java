/*
 * Checks the edge cases of the light screen's fragment: unknown stored effects and colours, effect
 * entries that depend on feature flags, a switch turned off from outside the page, and a rebound
 * colour grid. It reuses FanColorfulLightActivityTest's static helpers to lay out the screen and
 * find rows, and it opens FanColorfulLightActivity directly rather than through the main screen. A
 * temporary folder is handed to FanRun.reset in the effect test, and FanRun.finish runs after each
 * test.
 */
package cn.dradaria.fan.components;

import static cn.dradaria.fan.components.FanColorfulLightActivityTest.fragment;
import static cn.dradaria.fan.components.FanColorfulLightActivityTest.grid;
import static cn.dradaria.fan.components.FanColorfulLightActivityTest.layout;
import static cn.dradaria.fan.components.FanColorfulLightActivityTest.ringShown;
import static cn.dradaria.fan.components.FanColorfulLightActivityTest.row;
import static cn.dradaria.fan.components.FanColorfulLightActivityTest.summaryOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import androidx.preference.ListPreference;

import cn.dradaria.fan.FanRun;

import com.talletia.feature.FeatureStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FanColorfulLightFragmentTest {
    /**
     * Application context used to read and write settings.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * A fresh temporary folder for each test, handed to FanRun.reset in the effect test.
     */
    @Rule
    public TemporaryFolder sysfs = new TemporaryFolder();

    @After
    public void tearDown() {
        FanRun.finish();
    }

    /**
     * Opens the light screen directly and lays it out.
     */
    private Activity open() {
        Activity activity = Robolectric.buildActivity(FanColorfulLightActivity.class).setup().get();
        layout(activity);
        return activity;
    }

    private ListPreference effectList(Activity activity) {
        return fragment(activity).findPreference("fan_colorful_light_effect_select_preference_key");
    }

    private CharSequence[] effectValues(Activity activity) {
        return effectList(activity).getEntryValues();
    }

    @Test
    public void unknownStoredEffectShowsFirstEntry() {
        // rainbow is not one of the entry values, so the list shows the first entry.
        Settings.System.putString(mContext.getContentResolver(), "fan_colorful_light_effect_select", "rainbow");
        assertEquals("Steady", summaryOf(row(open(), "Light effect")));
    }

    @Test
    public void effectEntriesFollowFeatures() {
        FanRun.reset(sysfs.getRoot());
        // With no extra flags, four effects are offered, in this order.
        assertArrayEquals(new String[] {"steady", "breathe", "flashing", "flow"}, effectValues(open()));

        // The burst flag inserts burst_flash before flow.
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT_EFFECT_BURST", true);
        assertArrayEquals(new String[] {"steady", "breathe", "flashing", "burst_flash", "flow"},
                effectValues(open()));

        // the tablet has no colour row: each offered effect must have a code of its own
        FeatureStore.set("ZTE_TABLET_ENABLE", true);
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT", true);
        Looper looper = FanRun.start();
        // Stores the fan as switched on.
        Settings.System.putInt(mContext.getContentResolver(), "fan_state_of_manual", 1);
        Activity tablet = open();
        assertFalse(fragment(tablet).findPreference("fan_colorful_light_color_select_preference_key").isVisible());
        // Each value goes through the change listener as a user's pick would. After FanRun
        // settles, the effect node must hold a lowercase hex code.
        for (CharSequence value : effectValues(tablet)) {
            effectList(tablet).callChangeListener(value.toString());
            FanRun.settle(looper);
            String code = FanRun.node("/sys/class/leds/aw22xxx_led/effect");
            assertNotNull(code);
            assertTrue(value + " wrote " + code, code.matches("[0-9a-f]+"));
        }
    }

    @Test
    public void switchTurnedOffElsewhereDisablesTheWholePage() {
        Activity activity = open();
        // A switch change stored from outside reaches the page on the next looper run, disabling
        // the effect list and the tips row.
        Settings.System.putInt(mContext.getContentResolver(), "fan_state_of_colorful_light_switch", 0);
        layout(activity);
        assertFalse(effectList(activity).isEnabled());
        assertFalse(fragment(activity).findPreference("fan_colorful_light_tips_preference").isEnabled());
    }

    @Test
    public void rebindingTheColourGridKeepsOneSpacing() {
        Activity activity = open();
        // Rebinding every row also rebinds the grid row; the grid must still have exactly one item
        // decoration, not one per bind.
        fragment(activity).getListView().getAdapter().notifyDataSetChanged();
        layout(activity);
        assertEquals(1, grid(activity).getItemDecorationCount());
    }

    @Test
    public void colourSelectionFallsBack() {
        // gold is not a known colour, so the ring falls back to position 0.
        Settings.System.putString(mContext.getContentResolver(), "fan_colorful_light_color_select", "gold");
        assertTrue(ringShown(grid(open()), 0));

        // An empty stored colour, combined with this variant property and the red flag, must
        // select position 2.
        Settings.System.putString(mContext.getContentResolver(), "fan_colorful_light_color_select", "");
        SystemProperties.set("persist.vendor.custom.variant.id", "GEN_PB_EU");
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT_COLOR_RED", true);
        // red comes first, so yellow moves to index 2
        assertTrue(ringShown(grid(open()), 2));
    }
}
