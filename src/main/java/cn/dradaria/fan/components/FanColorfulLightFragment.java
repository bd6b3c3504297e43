/*
 * Colorful light settings page that mirrors three system settings: the light switch, the chosen
 * light effect and a preview flag. onCreatePreferences looks up the preferences, picks the effect
 * arrays for the device and fills the UI from the settings. User taps and list choices write back
 * to those settings, and a content observer re-reads them when any writer changes them. The
 * switch's checked state decides which other rows are enabled, so it is refreshed first. The
 * preview flag is 1 while the page is resumed and 0 once it pauses.
 */
package cn.dradaria.fan.components;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import cn.dradaria.fan.R;
import cn.dradaria.fan.track.NubiaTrackManager;
import cn.dradaria.fan.util.Constants;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.util.NubiaFeature;
import cn.dradaria.fan.view.FanColorfulLightColorSelectPreference;

import com.talletia.mifavor.androidx.preference.ListPreferenceZTEX;
import com.talletia.mifavor.androidx.preference.PreferenceFragment;
import com.talletia.mifavor.androidx.preference.PreferenceZTEX;

/**
 * 炫彩灯
 */
public class FanColorfulLightFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener {
    private static final String TAG = FanColorfulLightFragment.class.getSimpleName();

    // Preference key
    private static final String KEY_FAN_COLORFUL_LIGHT_SWITCH_PREFERENCE = "switch_fan_colorful_light_key";
    private static final String KEY_FAN_COLORFUL_LIGHT_EFFECT_SELECT_PREFERENCE = "fan_colorful_light_effect_select_preference_key";
    private static final String KEY_FAN_COLORFUL_LIGHT_COLOR_SELECT_PREFERENCE = "fan_colorful_light_color_select_preference_key";
    private static final String KEY_FAN_COLORFUL_LIGHT_COLOR_TITLE_PREFERENCE = "fan_colorful_light_color_title_preference_key";
    private static final String KEY_FAN_COLORFUL_LIGHT_TIPS_PREFERENCE = "fan_colorful_light_tips_preference";

    private static final int FAN_COLORFUL_LIGHT_DEFAULT_EFFECT_INDEX = 0;

    private Context mContext;

    private SwitchPreference mFanColorfulLightSwitch;
    private ListPreferenceZTEX mFanColorfulLightEffectPreference;
    private FanColorfulLightColorSelectPreference mFanColorfulLightColorPreference;
    private PreferenceZTEX mFanColorfulLightColorTitlePreference;
    private PreferenceZTEX mFanColorfulLightTipsPreference;

    /**
     * Runs on the main looper so onChange can touch the preferences. A switch change refreshes the
     * whole page, because enabling depends on it, while an effect change refreshes only the effect
     * row.
     */
    private final ContentObserver mFanColorfulLightObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri.equals(Settings.System.getUriFor("fan_state_of_colorful_light_switch"))) {
                updateFanColorfulLight();
            } else if (uri.equals(Settings.System.getUriFor("fan_colorful_light_effect_select"))) {
                updateFanColorfulLightEffect();
            }
        }
    };

    /**
     * Called from onCreate, and relies on mContext already having been set in onCreatePreferences.
     */
    private void init() {
        registerObserver();
    }

    /**
     * Both URIs share one observer, so onChange tells them apart by URI. Descendant URIs are not
     * watched.
     */
    private void registerObserver() {
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                "fan_state_of_colorful_light_switch"), false, mFanColorfulLightObserver);
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                "fan_colorful_light_effect_select"), false, mFanColorfulLightObserver);
    }

    /**
     * One call removes the observer from both URIs, pairing with the registration done in
     * onCreate.
     */
    private void unRegisterObserver() {
        mContext.getContentResolver().unregisterContentObserver(mFanColorfulLightObserver);
    }

    /**
     * The switch state must be read first, because the effect, color and tips rows copy their
     * enabled state from mFanColorfulLightSwitch.
     */
    private void updateFanColorfulLight() {
        updateFanColorfulLightSwitchState();
        updateFanColorfulLightEffect();
        updateFanColorfulLightColor();
        updateFanColorfulLightTips();
    }

    /**
     * An unset setting counts as on, because the default passed to getInt is the on constant. The
     * light therefore shows as enabled until something writes the setting.
     */
    private void updateFanColorfulLightSwitchState() {
        boolean isFanColorfulLightOpen = (Constants.FAN_COLORFUL_LIGHT_ON == Settings.System.getInt(mContext.getContentResolver(),
                "fan_state_of_colorful_light_switch", Constants.FAN_COLORFUL_LIGHT_ON));
        mFanColorfulLightSwitch.setChecked(isFanColorfulLightOpen);
    }

    /**
     * An empty or missing setting falls back to steady. A value not found among the current entry
     * values falls back to index 0, the first entry, for both the checked item and the summary.
     */
    private void updateFanColorfulLightEffect() {
        String lightEffect = Settings.System.getString(mContext.getContentResolver(), "fan_colorful_light_effect_select");
        if (TextUtils.isEmpty(lightEffect)) {
            lightEffect = getDefaultLightEffect();
        }
        int lightEffectIndex = getEffectSelectIndex(lightEffect);

        mFanColorfulLightEffectPreference.setValueIndex(lightEffectIndex);
        mFanColorfulLightEffectPreference.setSummary(mFanColorfulLightEffectPreference.getEntries()[lightEffectIndex]);

        boolean isFanColorfulLightOpen = mFanColorfulLightSwitch.isChecked();
        mFanColorfulLightEffectPreference.setEnabled(isFanColorfulLightOpen);
    }

    private void updateFanColorfulLightColor() {
        if (NubiaFeature.isTabletProduct()) { // 若为平板，隐藏颜色选项
            mFanColorfulLightColorTitlePreference.setVisible(false);
            mFanColorfulLightColorPreference.setVisible(false);
        } else {
            // When the light is off, the color rows stay visible but disabled rather than hidden.
            boolean isEnabled = mFanColorfulLightSwitch.isChecked();
            mFanColorfulLightColorTitlePreference.setVisible(true);
            mFanColorfulLightColorPreference.setVisible(true);
            mFanColorfulLightColorTitlePreference.setEnabled(isEnabled);
            mFanColorfulLightColorPreference.setColorSelectListEnable(isEnabled);
        }
    }

    private void updateFanColorfulLightTips() {
        boolean isFanColorfulLightOpen = mFanColorfulLightSwitch.isChecked();
        mFanColorfulLightTipsPreference.setEnabled(isFanColorfulLightOpen);
    }

    /**
     * Linear search over the entry values set by setLightEffectEntries. It returns the first
     * match, or the default index 0 when nothing matches; for example, with entry values a, b, c
     * and value b the result is 1. value must be non-null because equals is called on it.
     */
    private int getEffectSelectIndex(String value) {
        int index = FAN_COLORFUL_LIGHT_DEFAULT_EFFECT_INDEX;
        CharSequence[] entryValues = mFanColorfulLightEffectPreference.getEntryValues();
        for (int i = 0; i < entryValues.length; i++) {
            if (value.equals(entryValues[i])) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Must run before updateFanColorfulLight, since the index lookup and the summary read these
     * arrays. The tablet check is tested before burst support, so a tablet gets its own arrays
     * even when burst is supported.
     */
    private void setLightEffectEntries() {
        if (NubiaFeature.isTabletProduct()) { // 若为平板，使用独立的灯效数据源
            mFanColorfulLightEffectPreference.setEntries(R.array.fan_colorful_light_effect_arrays_for_tablet);
            mFanColorfulLightEffectPreference.setEntryValues(R.array.fan_colorful_light_effect_values_for_tablet);
        } else if (NubiaFeature.isSupportFanColorfulLightBurstEffect()) { // 支持爆闪效果时，使用含爆闪的数据源
            mFanColorfulLightEffectPreference.setEntries(R.array.fan_colorful_light_effect_arrays_add_burst);
            mFanColorfulLightEffectPreference.setEntryValues(R.array.fan_colorful_light_effect_values_add_burst);
        } else {
            mFanColorfulLightEffectPreference.setEntries(R.array.fan_colorful_light_effect_arrays);
            mFanColorfulLightEffectPreference.setEntryValues(R.array.fan_colorful_light_effect_values);
        }
    }

    /**
     * Reads the state the switch holds after the tap and writes 1 or 0 to the setting. The page is
     * refreshed right away here, and the observer refreshes it again once the write is reported.
     */
    private void onClickFanColorfulLightSwitch() {
        int value = mFanColorfulLightSwitch.isChecked() ? 1 : 0;
        Settings.System.putInt(mContext.getContentResolver(), "fan_state_of_colorful_light_switch", value);
        updateFanColorfulLight();

        // 埋点统计
        NubiaTrackManager.getInstance().sendEventDayCv("fan_light_switch",
                "switch_status",
                value != 0 ? "on" : "off");
    }

    /**
     * Effect choices arrive here from onPreferenceChange. Because that listener returns false, the
     * framework does not store the list's value, so this method sets the index, the summary and
     * the setting by hand.
     */
    private void onSelectFanColorfulLightEffect(String lightEffect) {
        int lightEffectIndex = getEffectSelectIndex(lightEffect);

        mFanColorfulLightEffectPreference.setValueIndex(lightEffectIndex);
        mFanColorfulLightEffectPreference.setSummary(mFanColorfulLightEffectPreference.getEntries()[lightEffectIndex]);
        Settings.System.putString(mContext.getContentResolver(), "fan_colorful_light_effect_select", lightEffect);
    }

    /**
     * Set to 1 while the page is in the foreground and to 0 otherwise, from onResume and onPause.
     */
    private void enableFanColorfulLightPreview(boolean enable) {
        Settings.System.putInt(mContext.getContentResolver(), "fan_colorful_light_preview",
                enable ? 1 : 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        enableFanColorfulLightPreview(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        enableFanColorfulLightPreview(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unRegisterObserver();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        mContext = getActivity();
        addPreferencesFromResource(R.xml.fan_colorful_light_setting_preference);

        mFanColorfulLightSwitch = (SwitchPreference) findPreference(KEY_FAN_COLORFUL_LIGHT_SWITCH_PREFERENCE);
        mFanColorfulLightEffectPreference = (ListPreferenceZTEX) findPreference(KEY_FAN_COLORFUL_LIGHT_EFFECT_SELECT_PREFERENCE);
        mFanColorfulLightEffectPreference.setOnPreferenceChangeListener(this);
        mFanColorfulLightColorPreference = (FanColorfulLightColorSelectPreference) findPreference(KEY_FAN_COLORFUL_LIGHT_COLOR_SELECT_PREFERENCE);
        mFanColorfulLightColorTitlePreference = (PreferenceZTEX) findPreference(KEY_FAN_COLORFUL_LIGHT_COLOR_TITLE_PREFERENCE);
        mFanColorfulLightTipsPreference = (PreferenceZTEX) findPreference(KEY_FAN_COLORFUL_LIGHT_TIPS_PREFERENCE);

        // Tablets get their own tips text; other devices keep the summary from the XML.
        if (NubiaFeature.isTabletProduct()) {
            mFanColorfulLightTipsPreference.setSummary(mContext.getString(R.string.fan_colorful_light_tips_pad));
        }

        setLightEffectEntries();
        updateFanColorfulLight();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        FLog.d(TAG, "onPreferenceTreeClick");

        if (preference == mFanColorfulLightSwitch) {
            onClickFanColorfulLightSwitch();
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        FLog.d(TAG, "onPreferenceChange, newValue:" + newValue);

        if (preference == mFanColorfulLightEffectPreference) {
            onSelectFanColorfulLightEffect(String.valueOf(newValue));
        }

        // Returning false keeps the framework from storing the new value, since
        // onSelectFanColorfulLightEffect has already applied it.
        return false;
    }

    /**
     * Used when the effect setting is empty. If this value is not among the entry values,
     * getEffectSelectIndex falls back to index 0.
     */
    private String getDefaultLightEffect() {
        return "steady";
    }
}
