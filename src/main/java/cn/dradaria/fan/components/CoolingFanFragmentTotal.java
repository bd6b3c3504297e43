/*
 * Shows the cooling-fan settings screen and keeps its switches in step with system settings.
 * onCreate inflates the preference XML, looks up each preference, sets visibility and titles from
 * feature checks, and registers one observer on three Settings.System keys; onDestroy unregisters
 * it. coolFanTotalUpdate reads those keys, plus the calling-off and colorful-light keys, into the
 * switches and summaries. It runs from onResume, from the observer and after the fan switch is
 * clicked. onPreferenceTreeClick writes a clicked switch's new state back to Settings.System or
 * opens a sub-activity, and the startup-audio summary is rebuilt from two Settings.Global strings
 * on each resume.
 */
package cn.dradaria.fan.components;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import cn.dradaria.fan.R;
import cn.dradaria.fan.fanaudio.AudioOperator;
import cn.dradaria.fan.fanaudio.adapter.AudioChildBean;
import cn.dradaria.fan.track.NubiaTrackManager;
import cn.dradaria.fan.util.Constants;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.util.NubiaFeature;

import com.talletia.mifavor.androidx.preference.PreferenceFragment;
import com.talletia.mifavor.androidx.preference.PreferenceZTEX;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoolingFanFragmentTotal extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "CoolingFanFragmentTotal";
    private static final String KEY_COOLING_FAN_SWITCH = "switch_cooling_fan";
    private static final String KEY_FAN_MODE_CHOOSE_PREFERENCE = "fan_mode_choose_preference";
    private static final String KEY_CHARGING_AUTO_FAN_PREFERENCE = "charging_auto_fan_preference";
    private static final String KEY_CALLING_OFF_FAN_SWITCH = "calling_off_fan_switch_key";
    private static final String KEY_FAN_STARTUP_AUDIO_PREFERENCE = "fan_startup_audio_preference";

    private static final String KEY_FAN_COLORFUL_LIGHT_SWITCH = "switch_fan_colorful_light";
    private static final String KEY_FAN_COLORFUL_LIGHT_PREFERENCE = "fan_colorful_light_preference_key";

    /**
     * Settings.System keys; the manual, charging and mode keys are the ones the observer watches.
     */
    private static final String DB_SETTINGS_FAN_MANUAL = "fan_state_of_manual";
    private static final String DB_SETTINGS_FAN_COLORFUL_LIGHT_SWITCH = "fan_state_of_colorful_light_switch";
    private static final String DB_SETTINGS_FAN_CHARGING= "fan_state_of_charging";
    private static final String SETTINGS_GAME_FAN_AUTO = "fan_state_of_mode";
    /**
     * Settings.Global keys holding the chosen startup audio path and its display name.
     */
    public static final String DB_SETTINGS_FAN_STARTUP_AUDIO_CHOOSE = "fan_startup_audio_choose";
    public static final String DB_SETTINGS_FAN_STARTUP_AUDIO_CURRENT_DISPLAY_NAME = "fan_startup_audio_choose_display_name";
    public static final String DEFAULT_FAN_STARTUP_AUDIO_CHOOSE = "FanStartupAudio_01.ogg";
    private static final int FAN_DEFAULT_COOLING = 0;

    public static final int FAN_STARTUP_AUDIO_CHOOSE1 = 1;

    private static final int FAN_COLORFUL_LIGHT_OFF = 0;
    private static final int FAN_COLORFUL_LIGHT_ON = 1;

    private static final int FAN_CHARGING_ON = 1;
    private static final int FAN_CHARGING_OFF = 0;
    private Context mContext;
    private SwitchPreference mCoolingFanSwitch;
    private SwitchPreference mChargingAutoFanSwitch;
    private SwitchPreference mCallingOffFanSwitch;
    private SwitchPreference mFanColorfulLightSwitch;
    private PreferenceZTEX mFanColorfulLightPreference;
    private PreferenceZTEX mFanModeChoosePreference;
    private PreferenceZTEX mFanStartupAudioPreference;

    private List<AudioChildBean> mAudioChooseList = new ArrayList<>();
    /**
     * Reset to FAN_STARTUP_AUDIO_CHOOSE1 and the default file name in resetDefaultAudioChoose; the
     * path is also overwritten on every summary refresh.
     */
    private volatile int mCurrentChooseId = FAN_STARTUP_AUDIO_CHOOSE1;
    private volatile String mCurrentChoosePath = DEFAULT_FAN_STARTUP_AUDIO_CHOOSE;

    private static final int GAME_FAN_OFF = 0;
    private static final int GAME_FAN_ON = 1;
    /**
     * Same value as GAME_FAN_ON; it is also the default when the mode key is unset.
     */
    private static final int GAME_FAN_AUTO_ADJUST = 1;
    /**
     * new Handler() binds to the looper of the thread that builds the fragment, so onChange runs
     * there and can update the preferences.
     */
    private final ContentObserver mCoolingFanModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            coolFanTotalUpdate();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        addPreferencesFromResource(R.xml.cooling_fan_settings_total);
        mCoolingFanSwitch = (SwitchPreference) findPreference(KEY_COOLING_FAN_SWITCH);
        mFanModeChoosePreference = (PreferenceZTEX) findPreference(KEY_FAN_MODE_CHOOSE_PREFERENCE);
        mChargingAutoFanSwitch = (SwitchPreference) findPreference(KEY_CHARGING_AUTO_FAN_PREFERENCE);
        mCallingOffFanSwitch = (SwitchPreference) findPreference(KEY_CALLING_OFF_FAN_SWITCH);
        mFanColorfulLightSwitch = (SwitchPreference) findPreference(KEY_FAN_COLORFUL_LIGHT_SWITCH);
        mFanColorfulLightPreference = (PreferenceZTEX) findPreference(KEY_FAN_COLORFUL_LIGHT_PREFERENCE);

        mFanStartupAudioPreference = (PreferenceZTEX) findPreference(KEY_FAN_STARTUP_AUDIO_PREFERENCE);
        // Tablets get a different title and summary for the calling-off switch.
        if (NubiaFeature.isTabletProduct()) {
            mCallingOffFanSwitch.setTitle(R.string.calling_off_fan_switch_tile_pad);
            mCallingOffFanSwitch.setSummary(R.string.calling_off_fan_switch_summary_pad);
        }
        if (!NubiaFeature.isSupportFanStartupAudio()) {
            mFanStartupAudioPreference.setVisible(false);
        } else {
            mFanStartupAudioPreference.setVisible(true);
        }

        // No fan light hides both light entries, and plain fan light shows only the switch.
        // Colorful light hides the switch and shows the colorful entry when dazzling mode is
        // unsupported or isTenThousandYuanVersion is true, the same test coolFanTotalUpdate uses
        // for its summary.
        if (NubiaFeature.isSupportFanLight()) {
            if (NubiaFeature.isSupportFanColorfulLight()) {
                mFanColorfulLightSwitch.setVisible(false);
                mFanColorfulLightPreference.setVisible(!NubiaFeature.isSupportColorfulLightDazzlingMode() || NubiaFeature.isTenThousandYuanVersion());
            } else {
                mFanColorfulLightSwitch.setVisible(true);
                mFanColorfulLightPreference.setVisible(false);
            }
        } else {
            mFanColorfulLightSwitch.setVisible(false);
            mFanColorfulLightPreference.setVisible(false);
        }

        ContentResolver contentResolver = mContext.getContentResolver();
        // One observer serves all three keys with notifyForDescendants true, so a change to any of
        // them refreshes the whole screen.
        contentResolver.registerContentObserver(android.provider.Settings.System
                        .getUriFor(DB_SETTINGS_FAN_MANUAL), true,
                mCoolingFanModeObserver);
        contentResolver.registerContentObserver(android.provider.Settings.System
                        .getUriFor(DB_SETTINGS_FAN_CHARGING), true,
                mCoolingFanModeObserver);
        contentResolver.registerContentObserver(android.provider.Settings.System
                        .getUriFor(SETTINGS_GAME_FAN_AUTO), true,
                mCoolingFanModeObserver);
    }

    /**
     * Left empty because the preferences are added in onCreate.
     */
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    public void onResume() {
        super.onResume();
        coolFanTotalUpdate();
        // The summary is reread on every resume so a choice made in AudioChooseActivity shows on
        // return.
        updateFanStartupAudioSummary();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A null value is treated as a click; returning false tells the preference framework not
        // to apply newValue.
        if (null == newValue) {
            onPreferenceTreeClick(preference);
        }
        return false;
    }

    private void updateFanStartupAudioSummary() {
        // getString returns null when the key was never written, and the empty check below treats
        // that the same as an empty string.
        mCurrentChoosePath = Settings.Global.getString(mContext.getContentResolver(), DB_SETTINGS_FAN_STARTUP_AUDIO_CHOOSE);
        String summary = Settings.Global.getString(mContext.getContentResolver(), DB_SETTINGS_FAN_STARTUP_AUDIO_CURRENT_DISPLAY_NAME);
        // Four cases: an empty path resets; a path that is neither an existing file nor default
        // audio resets; default audio takes its summary from the array; an existing file keeps the
        // stored display name.
        if (TextUtils.isEmpty(mCurrentChoosePath)) {
            resetDefaultAudioChoose();
            return;
        } else if (!new File(mCurrentChoosePath).exists() && !AudioOperator.isDefaultAudio(mContext, mCurrentChoosePath)) {
            resetDefaultAudioChoose();
            return;
        } else if (AudioOperator.isDefaultAudio(mContext, mCurrentChoosePath)) {
            String[] audioArray = mContext.getResources().getStringArray(R.array.fan_startup_audio_array);
            // "NULL" is a stored string value, not Java null, and maps to index
            // FAN_STARTUP_AUDIO_CHOOSE1 - 1 = 0.
            if ("NULL".equals(mCurrentChoosePath)) {
                summary = audioArray[FAN_STARTUP_AUDIO_CHOOSE1 - 1];
            } else {
                // the digits 1-9 in the default file name give the index in the array
                Matcher m = Pattern.compile("[^1-9]").matcher(mCurrentChoosePath);
                summary = audioArray[Integer.parseInt(m.replaceAll("").trim())];
            }
        }
        // getSimpleDisplayName is applied to both the stored display name and the array entry.
        mFanStartupAudioPreference.setSummary(AudioOperator.getSimpleDisplayName(summary));
    }

    /**
     * Only the fields and summary change; nothing is written to Settings.Global, so each resume
     * repeats the reset while the stored path stays empty or missing.
     */
    private void resetDefaultAudioChoose() {
        mCurrentChooseId = FAN_STARTUP_AUDIO_CHOOSE1;
        mCurrentChoosePath = DEFAULT_FAN_STARTUP_AUDIO_CHOOSE;
        mFanStartupAudioPreference.setSummary(AudioOperator.getDefaultAudioDisplayName(mContext));
    }

    private void coolFanTotalUpdate() {
        // Any value above 0 counts as on: 2 checks the switch and enables mode choice, while an
        // unset key gives 0, which unchecks the switch and disables mode choice.
        int fanState = Settings.System.getInt(mContext.getContentResolver(), DB_SETTINGS_FAN_MANUAL, FAN_DEFAULT_COOLING);
        mCoolingFanSwitch.setChecked(fanState > FAN_DEFAULT_COOLING);
        mFanModeChoosePreference.setSummary(getChooseModeSummary());
        mFanModeChoosePreference.setEnabled(FAN_DEFAULT_COOLING < fanState);

        // update charging auto fan
        int chargingState = Settings.System.getInt(mContext.getContentResolver(), DB_SETTINGS_FAN_CHARGING, FAN_CHARGING_ON);
        // An unset key defaults to on, so charging auto fan shows checked until something stores
        // 0.
        mChargingAutoFanSwitch.setChecked(FAN_CHARGING_ON == chargingState);

        // This key is not observed, so outside changes appear only on resume or after a click.
        int callingFanCloseState = Settings.System.getInt(mContext.getContentResolver(), "state_of_calling_off_fan_switch", Constants.CALLING_OFF_FAN_SWITCH_ON);
        mCallingOffFanSwitch.setChecked(Constants.CALLING_OFF_FAN_SWITCH_ON == callingFanCloseState);

        // Defaults to on; the summary below is set under the same condition that makes the
        // colorful entry visible in onCreate.
        int colorfulLightState = Settings.System.getInt(mContext.getContentResolver(), DB_SETTINGS_FAN_COLORFUL_LIGHT_SWITCH, FAN_COLORFUL_LIGHT_ON);
        mFanColorfulLightSwitch.setChecked(FAN_COLORFUL_LIGHT_ON == colorfulLightState);

        if (!NubiaFeature.isSupportColorfulLightDazzlingMode() || NubiaFeature.isTenThousandYuanVersion()) {
            mFanColorfulLightPreference.setSummary(getFanColorfulLightSummary(colorfulLightState));
        }
    }

    public boolean onPreferenceTreeClick(Preference preference) {
        // Each switch's isChecked is read after the click has toggled it, so it gives the new
        // state to store.
        if (preference == mCoolingFanSwitch) {
            boolean isChecked = mCoolingFanSwitch.isChecked();
            FLog.i(TAG, "onPreferenceTreeClick, mCoolingFanSwitch:" + isChecked);
            if (isChecked) {
                // The write also fires the observer; the direct coolFanTotalUpdate call refreshes
                // the screen at once instead of waiting for it.
                Settings.System.putInt(mContext.getContentResolver(), DB_SETTINGS_FAN_MANUAL, Constants.MANUAL_FAN_ON);
            } else {
                Settings.System.putInt(mContext.getContentResolver(), DB_SETTINGS_FAN_MANUAL, Constants.MANUAL_FAN_OFF);
            }

            coolFanTotalUpdate();
            trackDataForFanState(isChecked);
        } else if (preference == mFanModeChoosePreference) {
            startFanModeChooseActivity();
        } else if (preference == mChargingAutoFanSwitch) {
            boolean isChecked = mChargingAutoFanSwitch.isChecked();
            // Stored as 1 for on and 0 for off, and the tracking event gets "on" or "off" to
            // match.
            int fanState = isChecked ? 1 : 0;
            Settings.System.putInt(mContext.getContentResolver(), DB_SETTINGS_FAN_CHARGING, fanState);
            NubiaTrackManager.getInstance().sendEventDayCv("charge_auto_fan_status"
                    , "option", (0 == fanState) ? "off" : "on");
        } else if (preference == mCallingOffFanSwitch) {
            boolean isChecked = mCallingOffFanSwitch.isChecked();
            int fanState = isChecked ? 1 : 0;
            // Written under a literal key that coolFanTotalUpdate reads with the same spelling.
            Settings.System.putInt(mContext.getContentResolver(), "state_of_calling_off_fan_switch", fanState);
            FLog.i(TAG, "onPreferenceTreeClick, mCallingOffFanSwitch:" + isChecked);
        } else if (preference == mFanStartupAudioPreference) {
            FLog.d(TAG, "mAudioChooseList:" + mAudioChooseList.size() + " " + mAudioChooseList.toString());
            startAudioChooseActivity();
        } else if (preference == mFanColorfulLightSwitch) {
            boolean isChecked = mFanColorfulLightSwitch.isChecked();
            int colorfulLightState = isChecked ? 1 : 0;
            Settings.System.putInt(mContext.getContentResolver(), DB_SETTINGS_FAN_COLORFUL_LIGHT_SWITCH, colorfulLightState);
            NubiaTrackManager.getInstance().sendEventDayCv("fan_light_switch"
                    , "switch_status", (0 == colorfulLightState) ? "off" : "on");
        } else if (preference == mFanColorfulLightPreference) {
            startFanColorfulLightActivity();
        }
        // Every click also reaches the superclass, whatever branch ran above.
        return super.onPreferenceTreeClick(preference);
    }

    public void onDestroy() {
        super.onDestroy();
        ContentResolver contentResolver = mContext.getContentResolver();
        // One call removes the observer from all three URIs it was registered on.
        contentResolver.unregisterContentObserver(mCoolingFanModeObserver);
    }

    private String getChooseModeSummary() {
        // An unset key counts as automatic adjustment; any value other than 1 shows the extreme
        // heat dissipation summary.
        int modeChoose = Settings.System.getInt(mContext.getContentResolver(), SETTINGS_GAME_FAN_AUTO, GAME_FAN_AUTO_ADJUST);
        return mContext.getString((GAME_FAN_AUTO_ADJUST == modeChoose) ?
                R.string.cooling_fan_intelligent_adjustment : R.string.cooling_fan_extreme_heat_dissipation);
    }

    private String getFanColorfulLightSummary(int state) {
        return mContext.getString((FAN_COLORFUL_LIGHT_ON == state) ?
                R.string.fan_colorful_light_on : R.string.fan_colorful_light_off);
    }

    private void startFanModeChooseActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, FanModeChooseActivity.class);
        mContext.startActivity(intent);
    }

    private void startAudioChooseActivity() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The cast holds because the field is created as an ArrayList and never reassigned in this
        // class.
        bundle.putParcelableArrayList("chooseList", (ArrayList<? extends Parcelable>) mAudioChooseList);
        intent.putExtras(bundle);
        intent.setClass(mContext, AudioChooseActivity.class);
        mContext.startActivity(intent);
    }

    private void startFanColorfulLightActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, FanColorfulLightActivity.class);
        mContext.startActivity(intent);
    }

    private void trackDataForFanState(boolean isChecked) {
        // Only switching off sends an event, always with the fixed manual and setting_page values.
        if (!isChecked) {
            Bundle bundle = new Bundle();
            bundle.putString("open_way", "manual");
            bundle.putString("close_way", "manual");
            bundle.putString("open_position", "setting_page");
            bundle.putString("close_position", "setting_page");
            NubiaTrackManager.getInstance().sendEvent("com.android.settings",
                    "manual_fan_used", bundle);
        }
    }
}
