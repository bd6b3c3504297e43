package cn.dradaria.fan.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FanModeChooseActivityTest {
    private static final String MODE = "fan_state_of_mode";
    private static final String INTELLIGENT = "cooling_fan_intelligent_adjustment";
    private static final String EXTREME = "cooling_fan_extreme_heat_dissipation";
    private static final String INTELLIGENT_ANIMATION = "cooling_fan_intelligent_mode_animation";
    private static final String EXTREME_ANIMATION = "cooling_fan_extreme_heat_mode_animation";

    @After
    public void tearDown() {
        FeatureStore.clear();
    }

    @Test
    public void tapsWriteModeAndSwapSelectionAndAnimation() throws Exception {
        // unset mode reads as intelligent
        Activity activity = open();
        ContentResolver resolver = activity.getContentResolver();
        assertSelected(activity, true, false);
        assertPlaying(activity, true, false);

        row(activity, EXTREME).performClick();
        layout(activity);
        assertEquals(0, Settings.System.getInt(resolver, MODE, -1));
        assertSelected(activity, false, true);
        assertPlaying(activity, false, true);

        row(activity, INTELLIGENT).performClick();
        layout(activity);
        assertEquals(1, Settings.System.getInt(resolver, MODE, -1));
        assertSelected(activity, true, false);
        assertPlaying(activity, true, false);
    }

    @Test
    public void unknownModeSelectsNeitherUntilChangedElsewhere() throws Exception {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), MODE, 2);
        Activity activity = open();
        assertSelected(activity, false, false);

        Settings.System.putInt(activity.getContentResolver(), MODE, 0);
        layout(activity);
        assertSelected(activity, false, true);
        assertPlaying(activity, false, true);
    }

    @Test
    public void tabletPicksPadAnimationsByOrientation() throws Exception {
        FeatureStore.set("ZTE_TABLET_ENABLE", true);
        Activity activity = open();
        assertEquals(composition(R.raw.pad_cooling_fan_intelligence_portrait), animation(activity, INTELLIGENT_ANIMATION));
        assertEquals(composition(R.raw.pad_cooling_fan_max_portrait), animation(activity, EXTREME_ANIMATION));

        RuntimeEnvironment.setQualifiers("+land");
        activity = open();
        assertEquals(composition(R.raw.pad_cooling_fan_intelligence_landscape), animation(activity, INTELLIGENT_ANIMATION));
        assertEquals(composition(R.raw.pad_cooling_fan_max_landscape), animation(activity, EXTREME_ANIMATION));
    }

    private static Activity open() {
        Activity activity = Robolectric.buildActivity(FanModeChooseActivity.class).setup().get();
        layout(activity);
        return activity;
    }

    private static void layout(Activity activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2160);
        ShadowLooper.idleMainLooper();
    }

    private static View row(Activity activity, String key) {
        RecyclerView list = ((FanModeChooseFragment) activity.getFragmentManager()
                .findFragmentById(R.id.fan_mode_choose_container)).getListView();
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertSelected(Activity activity, boolean intelligent, boolean extreme) {
        assertEquals(intelligent, ((RadioButton) row(activity, INTELLIGENT).findViewById(R.id.radio_button)).isChecked());
        assertEquals(extreme, ((RadioButton) row(activity, EXTREME).findViewById(R.id.radio_button)).isChecked());
    }

    private static void assertPlaying(Activity activity, boolean intelligent, boolean extreme) throws Exception {
        LottieAnimationView intelligentView = animationView(activity, INTELLIGENT_ANIMATION);
        LottieAnimationView extremeView = animationView(activity, EXTREME_ANIMATION);
        awaitComposition(intelligentView);
        awaitComposition(extremeView);
        assertEquals(intelligent, intelligentView.isAnimating());
        assertEquals(extreme, extremeView.isAnimating());
    }

    private static LottieAnimationView animationView(Activity activity, String key) {
        return row(activity, key).findViewById(R.id.fan_mode_animation_view);
    }

    /** The loaded animation, as its parsed content (compositions have no name). */
    private static String animation(Activity activity, String key) throws Exception {
        LottieAnimationView view = animationView(activity, key);
        awaitComposition(view);
        return view.getComposition().toString();
    }

    /** Lottie parses on its own threads and hands the result to the main looper. */
    private static void awaitComposition(LottieAnimationView view) throws Exception {
        for (int i = 0; i < 500 && view.getComposition() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse("animation not loaded", view.getComposition() == null);
    }

    private static String composition(int rawRes) {
        return LottieCompositionFactory.fromRawResSync(RuntimeEnvironment.getApplication(), rawRes)
                .getValue().toString();
    }
}
