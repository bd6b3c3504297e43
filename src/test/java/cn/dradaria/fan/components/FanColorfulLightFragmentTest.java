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
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

import androidx.preference.ListPreference;

import com.talletia.feature.FeatureStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FanColorfulLightFragmentTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FeatureStore.clear();
    }

    private Activity open() {
        Activity activity = Robolectric.buildActivity(FanColorfulLightActivity.class).setup().get();
        layout(activity);
        return activity;
    }

    private CharSequence[] effectValues(Activity activity) {
        return ((ListPreference) fragment(activity)
                .findPreference("fan_colorful_light_effect_select_preference_key")).getEntryValues();
    }

    @Test
    public void unknownStoredEffectShowsFirstEntry() {
        Settings.System.putString(mContext.getContentResolver(), "fan_colorful_light_effect_select", "rainbow");
        assertEquals("Steady", summaryOf(row(open(), "Light effect")));
    }

    @Test
    public void effectEntriesFollowFeatures() {
        assertArrayEquals(new String[] {"steady", "breathe", "flashing", "flow"}, effectValues(open()));

        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT_EFFECT_BURST", true);
        assertArrayEquals(new String[] {"steady", "breathe", "flashing", "burst_flash", "flow"},
                effectValues(open()));

        FeatureStore.set("ZTE_TABLET_ENABLE", true);
        Activity tablet = open();
        assertArrayEquals(new String[] {"steady", "breathe", "flow"}, effectValues(tablet));
        assertFalse(fragment(tablet).findPreference("fan_colorful_light_color_select_preference_key").isVisible());
    }

    @Test
    public void colourSelectionFallsBack() {
        Settings.System.putString(mContext.getContentResolver(), "fan_colorful_light_color_select", "gold");
        assertTrue(ringShown(grid(open()), 0));

        Settings.System.putString(mContext.getContentResolver(), "fan_colorful_light_color_select", "");
        SystemProperties.set("persist.vendor.custom.variant.id", "GEN_PB_EU");
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT_COLOR_RED", true);
        // red comes first, so yellow moves to index 2
        assertTrue(ringShown(grid(open()), 2));
    }
}
