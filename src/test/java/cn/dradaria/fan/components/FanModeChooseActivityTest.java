/*
 * Drives the fan mode chooser screen under Robolectric and checks it against the system setting
 * that stores the mode. Each test opens the activity through open(), which waits until both Lottie
 * animations have loaded, and then finds the mode rows by preference key in the fragment's list.
 * Taps and outside writes to the setting are checked in two ways: through the rows' radio buttons,
 * and through Starts, which counts animation starts from the moment it is created. Feature flags
 * live in FeatureStore, which is cleared after every test.
 */
package cn.dradaria.fan.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;

import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.fan.R;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.talletia.feature.FeatureStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
// tall enough that all six rows are laid out
@Config(qualifiers = "w400dp-h1000dp")
public class FanModeChooseActivityTest {
    /**
     * Settings.System key the screen reads and writes; in these tests a tap on the extreme row
     * writes 0 and a tap on the intelligent row writes 1.
     */
    private static final String MODE = "fan_state_of_mode";
    /**
     * Preference keys of the two selectable rows; row() turns a key into a list position.
     */
    private static final String INTELLIGENT = "cooling_fan_intelligent_adjustment";
    private static final String EXTREME = "cooling_fan_extreme_heat_dissipation";
    /**
     * Keys of the rows that hold the two animation views; animationView() looks them up through
     * row() like any other row.
     */
    private static final String INTELLIGENT_ANIMATION = "cooling_fan_intelligent_mode_animation";
    private static final String EXTREME_ANIMATION = "cooling_fan_extreme_heat_mode_animation";

    @After
    public void tearDown() {
        // Clears flags such as the tablet one so they do not carry into the next test.
        FeatureStore.clear();
    }

    @Test
    public void tapsWriteModeAndSwapSelectionAndAnimation() throws Exception {
        // unset mode reads as intelligent
        Activity activity = open();
        ContentResolver resolver = activity.getContentResolver();
        assertSelected(activity, true, false);
        // On open, the selected mode's animation has already moved past progress 0, while the
        // other one still sits at its start.
        assertTrue(animationView(activity, INTELLIGENT_ANIMATION).getProgress() > 0);
        assertEquals(0, animationView(activity, EXTREME_ANIMATION).getProgress(), 0);

        // Created after open(), so the starts it counts are caused by the tap alone.
        Starts starts = new Starts(activity);
        row(activity, EXTREME).performClick();
        // Runs the work the click posted before anything is checked: the settings write, the
        // selection change and the animation start.
        ShadowLooper.idleMainLooper();
        // The default of -1 makes a missing write fail the check instead of matching 0.
        assertEquals(0, Settings.System.getInt(resolver, MODE, -1));
        assertSelected(activity, false, true);
        starts.assertStarted(false, true);

        starts = new Starts(activity);
        row(activity, INTELLIGENT).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, Settings.System.getInt(resolver, MODE, -1));
        assertSelected(activity, true, false);
        starts.assertStarted(true, false);

        // The home button in the action bar closes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownModeSelectsNeitherUntilChangedElsewhere() throws Exception {
        // Written before open(), so the first read finds a value that neither row stands for.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), MODE, 2);
        Activity activity = open();
        assertSelected(activity, false, false);

        Starts starts = new Starts(activity);
        // Written from outside the screen, yet the selection and the extreme animation still
        // follow, so the screen reacts to later changes and not only to the value on open.
        Settings.System.putInt(activity.getContentResolver(), MODE, 0);
        ShadowLooper.idleMainLooper();
        assertSelected(activity, false, true);
        starts.assertStarted(false, true);
    }

    @Test
    public void tabletPicksPadAnimationsByOrientation() throws Exception {
        // With the tablet flag set, the screen loads the pad compositions and picks the portrait
        // or landscape file by the current configuration.
        FeatureStore.set("ZTE_TABLET_ENABLE", true);
        Activity activity = open();
        assertEquals(composition(R.raw.pad_cooling_fan_intelligence_portrait), animation(activity, INTELLIGENT_ANIMATION));
        assertEquals(composition(R.raw.pad_cooling_fan_max_portrait), animation(activity, EXTREME_ANIMATION));

        // A new activity is opened after the switch so it inflates under the landscape qualifiers.
        RuntimeEnvironment.setQualifiers("w1000dp-h800dp-land");
        activity = open();
        assertEquals(composition(R.raw.pad_cooling_fan_intelligence_landscape), animation(activity, INTELLIGENT_ANIMATION));
        assertEquals(composition(R.raw.pad_cooling_fan_max_landscape), animation(activity, EXTREME_ANIMATION));
    }

    private static Activity open() throws Exception {
        // setup() takes the activity through create, start and resume, so the fragment and its
        // list are built before rows are looked up.
        Activity activity = Robolectric.buildActivity(FanModeChooseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Both animations load asynchronously, and the progress and composition checks need them
        // loaded first.
        awaitComposition(animationView(activity, INTELLIGENT_ANIMATION));
        awaitComposition(animationView(activity, EXTREME_ANIMATION));
        // Runs any work posted once the compositions arrived before the caller checks anything.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View row(Activity activity, String key) {
        // The screen's fragment is found by its container id; its RecyclerView holds one row per
        // preference.
        RecyclerView list = ((FanModeChooseFragment) activity.getFragmentManager()
                .findFragmentById(R.id.fan_mode_choose_container)).getListView();
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        // findViewHolderForAdapterPosition only finds rows that have been laid out; a row off
        // screen would give null here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Compares the radio button inside each of the two rows with the expected state.
     */
    private static void assertSelected(Activity activity, boolean intelligent, boolean extreme) {
        assertEquals(intelligent, ((RadioButton) row(activity, INTELLIGENT).findViewById(R.id.radio_button)).isChecked());
        assertEquals(extreme, ((RadioButton) row(activity, EXTREME).findViewById(R.id.radio_button)).isChecked());
    }

    /** Counts animation starts; Robolectric runs a started animation to its end on idle. */
    private static class Starts {
        /**
         * Index 0 counts starts of the intelligent animation and index 1 starts of the extreme
         * one.
         */
        private final int[] mCounts = new int[2];

        Starts(Activity activity) {
            listen(animationView(activity, INTELLIGENT_ANIMATION), 0);
            listen(animationView(activity, EXTREME_ANIMATION), 1);
        }

        private void listen(LottieAnimationView view, int index) {
            view.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mCounts[index]++;
                }
            });
        }

        /**
         * Checks only whether each animation started at least once, not how often.
         */
        void assertStarted(boolean intelligent, boolean extreme) {
            assertEquals(intelligent, mCounts[0] > 0);
            assertEquals(extreme, mCounts[1] > 0);
        }
    }

    private static LottieAnimationView animationView(Activity activity, String key) {
        return row(activity, key).findViewById(R.id.fan_mode_animation_view);
    }

    /** The loaded animation, as its parsed content (compositions have no name). */
    private static String animation(Activity activity, String key) {
        // The text is compared with composition(), which parses the expected raw file the same
        // way, so equal text means the same file was loaded.
        return animationView(activity, key).getComposition().toString();
    }

    /** Lottie parses on its own threads and hands the result to the main looper. */
    private static void awaitComposition(LottieAnimationView view) throws Exception {
        // Polls up to 500 times at 10 ms, about 5 s in all, idling the main looper each time so a
        // delivered result gets applied.
        for (int i = 0; i < 500 && view.getComposition() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse("animation not loaded", view.getComposition() == null);
    }

    private static String composition(int rawRes) {
        // fromRawResSync parses on the calling thread, so the expected text is ready without
        // waiting.
        return LottieCompositionFactory.fromRawResSync(RuntimeEnvironment.getApplication(), rawRes)
                .getValue().toString();
    }
}
