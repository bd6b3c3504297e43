/*
 * Exercises the fan settings main screen: a CoolingFanFragmentTotal hosted in
 * GameFanSettingsActivity. Its rows write system settings, show or hide according to feature flags
 * and a system property, and start sub-screens. Each test opens a fresh activity through open(),
 * which lays the window out at 1080×2160 so that rows have view holders. pref() reads a preference
 * by key, while row() finds its on-screen view through the adapter position of that key. Feature
 * flags and recorded analytics events live outside the activity and are cleared after every test.
 */
package cn.dradaria.fan.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.fan.R;

import com.talletia.analytics.AnalyticsService;
import com.talletia.feature.FeatureStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Resources resolve for an 800dp-high screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CoolingFanFragmentTotalTest {
    /**
     * Preference keys of the rows under test.
     */
    private static final String FAN = "switch_cooling_fan";
    private static final String MODE = "fan_mode_choose_preference";
    private static final String CALLING = "calling_off_fan_switch_key";
    private static final String SOUND = "fan_startup_audio_preference";
    private static final String LIGHT_SWITCH = "switch_fan_colorful_light";
    private static final String LIGHT = "fan_colorful_light_preference_key";

    @After
    public void tearDown() {
        // Flags and analytics events outlive the activity; clearing them keeps the tests
        // independent.
        FeatureStore.clear();
        AnalyticsService.clear();
    }

    @Test
    public void fanSwitchWritesSettingAndRowsOpenTheirScreens() {
        // Turns the colourful light flag on so that the light row used at the end is shown.
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT", true);
        Activity activity = open();
        ContentResolver resolver = activity.getContentResolver();
        // The fan starts off, so the mode row starts disabled.
        assertFalse(pref(activity, MODE).isEnabled());

        // Each click on the fan switch flips fan_state_of_manual, and the mode row's enabled state
        // with it.
        row(activity, FAN).performClick();
        assertEquals(1, Settings.System.getInt(resolver, "fan_state_of_manual", -1));
        assertTrue(pref(activity, MODE).isEnabled());

        row(activity, FAN).performClick();
        assertEquals(0, Settings.System.getInt(resolver, "fan_state_of_manual", -1));
        assertFalse(pref(activity, MODE).isEnabled());
        // Using the switch must record a manual_fan_used analytics event.
        assertTrue(AnalyticsService.events().toString().contains("manual_fan_used"));

        // the mode row opens its screen only while the fan is on
        row(activity, FAN).performClick();
        row(activity, MODE).performClick();
        assertStarted(activity, FanModeChooseActivity.class);
        row(activity, SOUND).performClick();
        assertStarted(activity, AudioChooseActivity.class);
        row(activity, LIGHT).performClick();
        assertStarted(activity, FanColorfulLightActivity.class);
    }

    @Test
    public void modeSummaryFollowsModeSetting() {
        Activity activity = open();
        // With no mode stored, the summary is the intelligent-adjustment text.
        assertEquals(activity.getString(R.string.cooling_fan_intelligent_adjustment), pref(activity, MODE).getSummary());

        // any value other than 1 is extreme; a change made elsewhere reaches the row
        Settings.System.putInt(activity.getContentResolver(), "fan_state_of_mode", 0);
        // layout() idles the looper, which lets the settings change reach the row.
        layout(activity);
        assertEquals(activity.getString(R.string.cooling_fan_extreme_heat_dissipation), pref(activity, MODE).getSummary());
    }

    @Test
    public void lightRowsFollowFeatureFlags() {
        Activity activity = open();
        // With no property and no flags, both light rows are hidden.
        assertFalse(pref(activity, LIGHT_SWITCH).isVisible());
        assertFalse(pref(activity, LIGHT).isVisible());

        // With the fan system property set, the plain light switch shows. The override stays in
        // force for the rest of the test.
        ShadowSystemProperties.override("ro.vendor.product.zte_fan", "1");
        activity = open();
        assertTrue(pref(activity, LIGHT_SWITCH).isVisible());
        assertFalse(pref(activity, LIGHT).isVisible());

        // The colourful light flag swaps the plain switch for the row that opens the light screen.
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT", true);
        activity = open();
        assertFalse(pref(activity, LIGHT_SWITCH).isVisible());
        assertTrue(pref(activity, LIGHT).isVisible());

        // The dazzling flag hides the light screen row even though the colourful light flag is on.
        FeatureStore.set("COLORFULLIGHT_SUPPORT_DAZZLING", true);
        activity = open();
        assertFalse(pref(activity, LIGHT).isVisible());
    }

    @Test
    public void startupSoundSummaryNamesTheChosenSound() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String[] names = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.fan_startup_audio_array);

        // Each pref(open()) builds a new activity, so the summary reflects the value stored just
        // before. The literal string NULL selects entry 0.
        Settings.Global.putString(resolver, "fan_startup_audio_choose", "NULL");
        assertEquals(names[0], pref(open(), SOUND).getSummary());

        // A bundled sound file name maps to its own entry, here index 2.
        Settings.Global.putString(resolver, "fan_startup_audio_choose", "FanStartupAudio_02.ogg");
        assertEquals(names[2], pref(open(), SOUND).getSummary());

        // a chosen file that is gone falls back to the default sound's name
        Settings.Global.putString(resolver, "fan_startup_audio_choose", "/sdcard/Music/gone.mp3");
        // The stored display name is not shown for a missing file; the summary is entry 1 instead.
        Settings.Global.putString(resolver, "fan_startup_audio_choose_display_name", "gone");
        assertEquals(names[1], pref(open(), SOUND).getSummary());
    }

    @Test
    public void tabletChangesCallingTitleAndDropsUpArrow() {
        // The tablet flag switches the calling row to its pad title.
        FeatureStore.set("ZTE_TABLET_ENABLE", true);
        Activity activity = open();
        assertEquals(activity.getString(R.string.calling_off_fan_switch_tile_pad), pref(activity, CALLING).getTitle());
        // and no up arrow
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        // Keeps only the home-as-up bit of the display options, which must be clear.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    /**
     * Builds, starts and resumes a new main activity, then lays it out.
     */
    private static Activity open() {
        Activity activity = Robolectric.buildActivity(GameFanSettingsActivity.class).setup().get();
        layout(activity);
        return activity;
    }

    /**
     * Measures the decor view at 1080×2160 px, idling before and after so that posted list updates
     * are bound to rows.
     */
    private static void layout(Activity activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2160);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The settings fragment is a framework fragment in the activity's container, so it is found
     * through getFragmentManager.
     */
    private static CoolingFanFragmentTotal fragment(Activity activity) {
        return (CoolingFanFragmentTotal) activity.getFragmentManager()
                .findFragmentById(R.id.cooling_fan_total_container);
    }

    private static Preference pref(Activity activity, String key) {
        return fragment(activity).findPreference(key);
    }

    /**
     * A key missing from the adapter, or a row that is not laid out, leaves no view holder, and
     * the call throws a NullPointerException.
     */
    private static View row(Activity activity, String key) {
        layout(activity);
        RecyclerView list = fragment(activity).getListView();
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Takes the next started activity off the queue, so successive calls check launches in order.
     */
    private static void assertStarted(Activity activity, Class<?> cls) {
        assertEquals(cls.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
