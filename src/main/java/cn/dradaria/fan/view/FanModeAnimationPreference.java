/*
 * A preference row that plays a Lottie animation only when its key matches the fan mode stored in
 * the system setting "fan_state_of_mode". The same class serves two rows, told apart by key: the
 * intelligent row animates in mode 1 and the extreme heat row in mode 0. Each bind rereads the
 * setting, so rebinding the rows after a mode change moves the animation.
 */
package cn.dradaria.fan.view;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import cn.dradaria.fan.FanApplication;
import cn.dradaria.fan.R;
import cn.dradaria.fan.util.NubiaFeature;

import com.airbnb.lottie.LottieAnimationView;

public class FanModeAnimationPreference extends Preference {
    private static final String TAG = FanModeAnimationPreference.class.getSimpleName();
    private static final int GAME_FAN_AUTO_EXTREME = 0;
    private static final int GAME_FAN_AUTO_ADJUST = 1;
    private static final String SETTINGS_GAME_FAN_MODE = "fan_state_of_mode";
    private static final String KEY_FAN_EXTREME_HEAT_MODE_ANIMATION_PREFERENCE = "cooling_fan_extreme_heat_mode_animation";
    private static final String KEY_FAN_INTELLIGENT_MODE_ANIMATION_PREFERENCE = "cooling_fan_intelligent_mode_animation";

    private Context mContext;
    private PreferenceViewHolder mHolder;
    private LottieAnimationView mFanModeAnimationView;

    public FanModeAnimationPreference(Context context) {
        this(context, null);
    }

    public FanModeAnimationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mHolder = holder;
        mFanModeAnimationView = holder.itemView.findViewById(R.id.fan_mode_animation_view);
        String key = getKey();
        // A missing setting counts as mode 1, so by default only the intelligent row animates.
        int modeOfFanValue = Settings.System.getInt(mContext.getContentResolver(),
                SETTINGS_GAME_FAN_MODE, GAME_FAN_AUTO_ADJUST);
        // On tablets the animation file is picked by orientation and key; elsewhere the view keeps
        // the animation it already has.
        if (NubiaFeature.isTabletProduct()) {
            if (isHorizontal()) {
                mFanModeAnimationView.setAnimation(isIntelligentModeAnimation(key) ?
                        R.raw.pad_cooling_fan_intelligence_landscape : R.raw.pad_cooling_fan_max_landscape);
            } else {
                mFanModeAnimationView.setAnimation(isIntelligentModeAnimation(key) ?
                        R.raw.pad_cooling_fan_intelligence_portrait : R.raw.pad_cooling_fan_max_portrait);
            }
        }
        // Example: mode 0 on the intelligent row, or any value other than 0 or 1 on either row,
        // falls through to cancelFanModeAnimation.
        if (GAME_FAN_AUTO_ADJUST == modeOfFanValue && isIntelligentModeAnimation(key)) {
            updateFanModeAnimation();
        } else if (modeOfFanValue == GAME_FAN_AUTO_EXTREME && isExtremeHeatModeAnimation(key)) {
            updateFanModeAnimation();
        } else {
            cancelFanModeAnimation();
        }
    }

    public void updateFanModeAnimation() {
        // The view exists only after the first bind, so earlier calls do nothing.
        if (mFanModeAnimationView != null) {
            mFanModeAnimationView.playAnimation();
        }
    }

    public void cancelFanModeAnimation() {
        if (mFanModeAnimationView != null) {
            mFanModeAnimationView.cancelAnimation();
        }
    }

    private boolean isIntelligentModeAnimation(String key) {
        return KEY_FAN_INTELLIGENT_MODE_ANIMATION_PREFERENCE.equals(key);
    }

    private boolean isExtremeHeatModeAnimation(String key) {
        return KEY_FAN_EXTREME_HEAT_MODE_ANIMATION_PREFERENCE.equals(key);
    }

    /**
     * Orientation comes from application-wide state rather than from this row's own configuration.
     */
    private boolean isHorizontal() {
        return FanApplication.getInstance().isHorizontal();
    }
}
