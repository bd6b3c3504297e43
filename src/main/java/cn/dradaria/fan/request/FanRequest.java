package cn.dradaria.fan.request;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import cn.dradaria.fan.policy.FanController;

import java.io.PrintWriter;

/**
 * Base for sources that push fan demands to the controller. The helpers read fan_state_of_manual
 * on each call.
 */
public abstract class FanRequest {
    FanController mFanController;
    Context mContext;
    Handler mHandler;
    public String name;

    public FanRequest(FanController controller, Context context, Handler handler) {
        mFanController = controller;
        mContext = context;
        mHandler = handler;
    }

    /**
     * Values 1 to 6 mean the fan was turned on by hand; other values are not treated as a manual
     * enable.
     */
    public boolean isManualEnableFan() {
        int current = Settings.System.getInt(mContext.getContentResolver(), "fan_state_of_manual", 0);
        return current == 1 ||
                current == 2 ||
                current == 3 ||
                current == 4 ||
                current == 5 ||
                current == 6;
    }

    /**
     * 0 and -2 to -6 mean the fan was turned off by hand. -1 and values outside both sets match
     * neither helper.
     */
    public boolean isManualDisableFan() {
        int current = Settings.System.getInt(mContext.getContentResolver(), "fan_state_of_manual", 0);
        return current == 0 ||
                current == -2 ||
                current == -3 ||
                current == -4 ||
                current == -5 ||
                current == -6;
    }

    public boolean isManualSwitchEnable() {
        int current = Settings.System.getInt(mContext.getContentResolver(), "fan_state_of_manual", 0);
        // Any positive value counts as the manual switch being on, including values above 6.
        return current > 0;
    }

    public void dump(PrintWriter writer) {
    }

    @Override
    public String toString() {
        return "FanRequest{" +
                "name='" + name + '\'' +
                '}';
    }
}
