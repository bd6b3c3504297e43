/*
 * Base for the light requests: it holds the context, handler and FanColorfulLight target that
 * subclasses use, plus two switch readers they share.
 */
package cn.dradaria.fan.fanlight.request;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import cn.dradaria.fan.fanlight.FanColorfulLight;

public abstract class LightRequest {
    private static final String TAG = "LightRequest";
    /**
     * Each subclass sets this to its own simple class name; toString prints it.
     */
    public String name;
    Context mContext;
    Handler mHandler;
    FanColorfulLight mFanColorfulLight;
    public LightRequest(FanColorfulLight fanColorfulLight, Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mFanColorfulLight = fanColorfulLight;
    }

    public boolean isColorfulMainLampSwitchOn() {
        // Reads the Global table and treats an unset key as on (default 1).
        return Settings.Global.getInt(mContext.getContentResolver(), "switch_main_lamp_enable", 1) > 0;
    }

    public boolean isFanColorfulLightSwitchOn() {
        // Reads the System table, unlike the main lamp switch, and treats an unset key as on.
        return Settings.System.getInt(mContext.getContentResolver(), "fan_state_of_colorful_light_switch", 1) > 0;
    }

    @Override
    public String toString() {
        return "LightRequest{" +
                "name='" + name + '\'' +
                '}';
    }
}
