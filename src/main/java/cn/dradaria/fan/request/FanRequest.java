/*
 * Common base for the fan request sources. It holds the controller to notify, the context used for
 * settings reads and the handler that subclasses pass to their observers and callbacks. These
 * fields are package-visible, so subclasses in this package use them directly. It also offers
 * three reads of the Settings.System key fan_state_of_manual, which the subclasses share.
 */
package cn.dradaria.fan.request;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import cn.dradaria.fan.policy.FanController;
import cn.dradaria.fan.util.Constants;

import java.io.PrintWriter;

public abstract class FanRequest {
    FanController mFanController;
    Context mContext;
    Handler mHandler;
    /**
     * Each subclass constructor sets this to its log tag; toString prints it.
     */
    public String name;

    public FanRequest(FanController controller, Context context, Handler handler) {
        mFanController = controller;
        mContext = context;
        mHandler = handler;
    }

    public boolean isManualEnableFan() {
        // Each call reads the setting fresh; nothing is cached. A missing setting reads 0.
        int current = Settings.System.getInt(mContext.getContentResolver(), "fan_state_of_manual", 0);
        return current == Constants.MANUAL_FAN_ON ||
                current == Constants.MANUAL_FAN_ON_FROM_SYSTEMUI ||
                current == Constants.MANUAL_FAN_ON_FROM_GAME_ASSIST ||
                current == Constants.MANUAL_FAN_ON_FROM_GAME_SPACE ||
                current == Constants.MANUAL_FAN_ON_FROM_FAN_WIDGET ||
                current == Constants.MANUAL_FAN_ON_FROM_MULTI_SUB_SCREEN;
    }

    public boolean isManualDisableFan() {
        int current = Settings.System.getInt(mContext.getContentResolver(), "fan_state_of_manual", 0);
        // Matches one of six disable constants. A value found in neither this list nor the enable
        // list makes both methods return false.
        return current == Constants.MANUAL_FAN_OFF ||
                current == Constants.MANUAL_FAN_OFF_FROM_SYSTEMUI ||
                current == Constants.MANUAL_FAN_OFF_FROM_GAME_ASSIST ||
                current == Constants.MANUAL_FAN_OFF_FROM_GAME_SPACE ||
                current == Constants.MANUAL_FAN_OFF_FROM_FAN_WIDGET ||
                current == Constants.MANUAL_FAN_OFF_FROM_MULTI_SUB_SCREEN;
    }

    public boolean isManualSwitchEnable() {
        int current = Settings.System.getInt(mContext.getContentResolver(), "fan_state_of_manual", 0);
        // Any positive value counts as the manual switch being in use, whichever constant it
        // matches; 0, a negative value or a missing setting count as not in use.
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
