/*
 * Reports the normal light as effective when the System colorful light switch is on and the Global
 * game fan setting is nonzero. It recomputes whenever either setting changes, and once at
 * construction.
 */
package cn.dradaria.fan.fanlight.request;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import cn.dradaria.fan.fanlight.FanColorfulLight;
import cn.dradaria.fan.util.FLog;

import java.io.PrintWriter;

public class NormalLightRequest extends LightRequest {
    private static final String TAG = NormalLightRequest.class.getSimpleName();

    public NormalLightRequest(FanColorfulLight fanColorfulLight, Context context, Handler handler) {
        super(fanColorfulLight, context, handler);
        name = TAG;
        init();
    }

    private void init() {
        ContentObserver settingsObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                FLog.d(TAG, "onChange, selfChange:" + selfChange);
                boolean effective = isNormalLightEffective();
                updateNormalLight(effective);
            }
        };
        // The two keys sit in different tables (System and Global), matching the reads in
        // isFanColorfulLightSwitchOn and isFanOn.
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("fan_state_of_colorful_light_switch"), false, settingsObserver);
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("game_fan_off_on"), false, settingsObserver);

        // Direct call for the initial push; selfChange only appears in the log.
        settingsObserver.onChange(true);
    }

    private boolean isFanOn() {
        // An unset key counts as fan off; any nonzero value, including a negative one, counts as
        // on.
        return Settings.Global.getInt(mContext.getContentResolver(), "game_fan_off_on", 0) != 0;
    }


    private boolean isNormalLightEffective() {
        return isFanColorfulLightSwitchOn() && isFanOn();
    }

    private void updateNormalLight(boolean effective) {
        mFanColorfulLight.updateNormalLight(effective);
    }


    public void dump(PrintWriter writer) {
        writer.println("NormalLightRequest:");
        // Repeats the condition of isNormalLightEffective inline, so the two must be changed
        // together.
        writer.println("\t isNormalLightEffective = " + (isFanColorfulLightSwitchOn() && isFanOn()));
        writer.println("");
    }
}
