/*
 * Cooling fan mode page with two radio buttons, intelligent adjustment and extreme heat
 * dissipation, backed by one system setting, fan_state_of_mode, where 1 means intelligent and 0
 * means extreme. A tap writes the setting. A content observer registered in onResume re-reads it
 * to set both buttons, run the matching mode animation and stop the other. onPause stops both
 * animations and removes the observer, so changes are followed only while the page is visible.
 */
package cn.dradaria.fan.components;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.Preference;

import cn.dradaria.fan.R;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.view.FanModeAnimationPreference;
import cn.dradaria.fan.view.RadioButtonPreference;

import com.talletia.mifavor.androidx.preference.PreferenceFragment;

/**
 * 电扇模式选择页，分别显示智能调节与极速散热模式
 */
public class FanModeChooseFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, RadioButtonPreference.OnRadioButtonClickedListener {
    private static final String TAG = FanModeChooseFragment.class.getSimpleName();

    // Preference key
    private static final String KEY_COOLING_FAN_INTELLIGENT_ADJUSTMENT = "cooling_fan_intelligent_adjustment";
    private static final String KEY_COOLING_FAN_EXTREME_HEAT = "cooling_fan_extreme_heat_dissipation";

    private static final String KEY_FAN_MODE_SUMMARY_PREFERENCE = "cooling_fan_mode_summary";
    private static final String KEY_FAN_INTELLIGENT_MODE_ANIMATION_PREFERENCE = "cooling_fan_intelligent_mode_animation";
    private static final String KEY_FAN_EXTREME_HEAT_MODE_ANIMATION_PREFERENCE = "cooling_fan_extreme_heat_mode_animation";

    private static final String SETTINGS_GAME_FAN_MODE = "fan_state_of_mode";
    /**
     * Stored for intelligent mode, and also the default when the setting is unset.
     */
    private static final int GAME_FAN_AUTO_ADJUST = 1;
    private static final int GAME_FAN_AUTO_EXTREME = 0;

    private Context mContext;

    private RadioButtonPreference mIntelligentAdjustment;
    private RadioButtonPreference mExtremeHeatDissipation;

    private FanModeAnimationPreference mIntelligentModeAnimationPreference;
    private FanModeAnimationPreference mExtremeHeatModeAnimationPreference;

    /**
     * Ignores which URI changed, since only the mode setting is registered. It runs on the main
     * looper so it can update the preferences.
     */
    private final ContentObserver mCoolingFanModeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override
        public void onChange(boolean selfChange) {
            updateFanModeTotal();
            updateFanModeAnimation();
        }
    };

    private void initData() {
        registerObserver();
    }

    /**
     * Registration happens on every resume and is undone on every pause. Calling onChange(false)
     * at once syncs the buttons and the animation with the current setting, because the observer
     * only reports later changes.
     */
    private void registerObserver() {
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(SETTINGS_GAME_FAN_MODE),
                true, mCoolingFanModeObserver);
        mCoolingFanModeObserver.onChange(false);
    }

    private void unRegisterObserver() {
        mContext.getContentResolver().unregisterContentObserver(mCoolingFanModeObserver);
    }

    /**
     * Only 1 and 0 select a button; for example, a stored 2 leaves both unselected.
     */
    private void updateFanModeTotal() {
        int fanModeId = Settings.System.getInt(mContext.getContentResolver(), SETTINGS_GAME_FAN_MODE, GAME_FAN_AUTO_ADJUST);

        mIntelligentAdjustment.setSelected(fanModeId == GAME_FAN_AUTO_ADJUST);
        mExtremeHeatDissipation.setSelected(fanModeId == GAME_FAN_AUTO_EXTREME);
    }

    /**
     * Any value other than 1 counts as extreme here, so a stored 2 plays the extreme heat
     * animation.
     */
    private void updateFanModeAnimation() {
        int fanModeId = Settings.System.getInt(mContext.getContentResolver(), SETTINGS_GAME_FAN_MODE, GAME_FAN_AUTO_ADJUST);
        if (fanModeId == GAME_FAN_AUTO_ADJUST) {
            mIntelligentModeAnimationPreference.updateFanModeAnimation();
            mExtremeHeatModeAnimationPreference.cancelFanModeAnimation();

        } else {
            mIntelligentModeAnimationPreference.cancelFanModeAnimation();
            mExtremeHeatModeAnimationPreference.updateFanModeAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both animations are stopped before the observer is removed, so neither keeps running
        // while the page is hidden.
        mIntelligentModeAnimationPreference.cancelFanModeAnimation();
        mExtremeHeatModeAnimationPreference.cancelFanModeAnimation();

        unRegisterObserver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        mContext = getActivity();
        addPreferencesFromResource(R.xml.fan_mode_choose_preference);

        mIntelligentModeAnimationPreference = (FanModeAnimationPreference) findPreference(KEY_FAN_INTELLIGENT_MODE_ANIMATION_PREFERENCE);
        mExtremeHeatModeAnimationPreference = (FanModeAnimationPreference) findPreference(KEY_FAN_EXTREME_HEAT_MODE_ANIMATION_PREFERENCE);
        mIntelligentAdjustment = (RadioButtonPreference) findPreference(KEY_COOLING_FAN_INTELLIGENT_ADJUSTMENT);
        mExtremeHeatDissipation = (RadioButtonPreference) findPreference(KEY_COOLING_FAN_EXTREME_HEAT);
        mIntelligentAdjustment.setOnRadioButtonClickedListener(this);
        mExtremeHeatDissipation.setOnRadioButtonClickedListener(this);

        // Sets the buttons early from the setting. Animations start only once onResume registers
        // the observer and syncs.
        updateFanModeTotal();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        FLog.d(TAG, "onPreferenceTreeChange");

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        FLog.d(TAG, "onPreferenceChange");

        // Only logs. Returning false tells the framework not to store a new value.
        return false;
    }

    @Override
    public void onRadioButtonClicked(RadioButtonPreference preference) {
        // The selection is set here at once instead of waiting for the observer. The observer then
        // starts the matching animation when the write is reported.
        if (preference == mIntelligentAdjustment) {
            mIntelligentAdjustment.setSelected(true);
            mExtremeHeatDissipation.setSelected(false);
            Settings.System.putInt(mContext.getContentResolver(), SETTINGS_GAME_FAN_MODE, GAME_FAN_AUTO_ADJUST);

        } else if (preference == mExtremeHeatDissipation) {
            mIntelligentAdjustment.setSelected(false);
            mExtremeHeatDissipation.setSelected(true);
            Settings.System.putInt(mContext.getContentResolver(), SETTINGS_GAME_FAN_MODE, GAME_FAN_AUTO_EXTREME);
        }
    }
}
