/*
 * Covers the colourful light screen, reached from the main fan screen. There the light row opens
 * FanColorfulLightActivity, whose preference fragment holds a light switch, an effect list and a
 * nested colour grid, each writing a system setting. The static helpers lay the window out and
 * find the fragment, the grid, rows by title and their summaries; FanColorfulLightFragmentTest
 * imports them. The light feature flag is set before each test and cleared after, because the main
 * screen shows its light row only while the flag is on.
 */
package cn.dradaria.fan.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.fan.R;

import com.talletia.feature.FeatureStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FanColorfulLightActivityTest {
    /**
     * Kept so the test can pause the light activity.
     */
    private ActivityController<FanColorfulLightActivity> mController;

    @Before
    public void setUp() {
        FeatureStore.set("ZTE_FEATURE_FAN_COLORFUL_LIGHT", true);
    }

    @After
    public void tearDown() {
        FeatureStore.clear();
    }

    @Test
    public void lightScreenWritesSwitchEffectColourAndPreview() {
        FanColorfulLightActivity activity = open();
        ContentResolver resolver = activity.getContentResolver();
        // Opening the screen turns the light preview on.
        assertEquals(1, Settings.System.getInt(resolver, "fan_colorful_light_preview", -1));
        assertEquals("Steady", summaryOf(row(activity, "Light effect")));
        RecyclerView grid = grid(activity);
        assertTrue(ringShown(grid, 3)); // default blue

        // The effect row opens a single-choice dialog. Item 1 is stored as breathe, in lower case,
        // while the summary shows Breathe.
        row(activity, "Light effect").performClick();
        ShadowLooper.idleMainLooper();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("breathe", Settings.System.getString(resolver, "fan_colorful_light_effect_select"));
        assertEquals("Breathe", summaryOf(row(activity, "Light effect")));

        // Tapping a colour stores its name and moves the ring from the old cell to the new one.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        layout(activity);
        assertEquals("yellow", Settings.System.getString(resolver, "fan_colorful_light_color_select"));
        assertTrue(ringShown(grid, 1));
        assertFalse(ringShown(grid, 3));

        // Turning the light switch off writes 0, disables the effect row and dims the colour grid.
        row(activity, "Fan light").performClick();
        layout(activity);
        assertEquals(0, Settings.System.getInt(resolver, "fan_state_of_colorful_light_switch", -1));
        assertFalse(row(activity, "Light effect").isEnabled());
        // While the grid is dimmed, tapping a cell leaves the stored colour unchanged.
        assertEquals(0.26f, grid.findViewHolderForAdapterPosition(0).itemView.getAlpha(), 0.001f);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("yellow", Settings.System.getString(resolver, "fan_colorful_light_color_select"));

        // Pausing the activity turns the preview off again.
        mController.pause();
        ShadowLooper.idleMainLooper();
        assertEquals(0, Settings.System.getInt(resolver, "fan_colorful_light_preview", -1));
    }

    /** Opens the light screen from the fan light row of the main screen. */
    private FanColorfulLightActivity open() {
        GameFanSettingsActivity main = Robolectric.buildActivity(GameFanSettingsActivity.class).setup().get();
        layout(main);
        // Clicks the main screen's light row, found by its title.
        row(main.getFragmentManager().findFragmentById(R.id.cooling_fan_total_container), "Fan light")
                .performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FanColorfulLightActivity.class.getName(), started.getComponent().getClassName());
        // Built from the captured intent, so the light activity receives what the main screen
        // sent.
        mController = Robolectric.buildActivity(FanColorfulLightActivity.class, started).setup();
        FanColorfulLightActivity activity = mController.get();
        layout(activity);
        return activity;
    }

    /** Runs posted work and lays the screen out, twice: list updates post their own work. */
    static void layout(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 2160);
        }
    }

    /**
     * The light fragment is a framework fragment in its own container.
     */
    static PreferenceFragment fragment(android.app.Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.fan_colorful_light_container);
    }

    /**
     * The colour grid is a RecyclerView nested inside one row of the preference list, found there
     * by its id.
     */
    static RecyclerView grid(android.app.Activity activity) {
        return fragment(activity).getListView().findViewById(R.id.list);
    }

    /**
     * A cell counts as selected when its ring background view is visible. The cell must be laid
     * out, or the lookup throws.
     */
    static boolean ringShown(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.fan_light_color_select_view_bg).getVisibility() == View.VISIBLE;
    }

    /** The list row whose title is the given text. */
    static View row(android.app.Activity activity, String title) {
        // Searches only the rows currently laid out.
        return row(fragment(activity), title);
    }

    /**
     * Compares titles by content, so styled titles match too. Throws an AssertionError when no
     * laid-out row has the title.
     */
    private static View row(android.app.Fragment fragment, String title) {
        RecyclerView list = ((PreferenceFragment) fragment).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(android.R.id.title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Assumes the row has a summary view.
     */
    static String summaryOf(View row) {
        return ((TextView) row.findViewById(android.R.id.summary)).getText().toString();
    }
}
