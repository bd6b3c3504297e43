/*
 * Mirrors the user's manual fan choice and fan mode from two Settings.System keys and forwards
 * both to FanController. A ContentObserver on mHandler refreshes the cached flag for whichever key
 * changed. It then always calls notifyManualStateChanged with both current values. The constructor
 * registers the observer and replays both keys once, so the controller gets two notifications at
 * startup.
 */
package cn.dradaria.fan.request;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import cn.dradaria.fan.policy.FanController;
import cn.dradaria.fan.util.Constants;
import cn.dradaria.fan.util.FLog;

import java.io.PrintWriter;

public class ManualRequest extends FanRequest {
    private static final String LOG_TAG = "ManualRequest";
    public static final String REASON_SETTING_CHANGE = "setting change";

    private ManualObserver mObserver;
    private boolean mIsManualSwitchEnable = false;
    /**
     * Only an enable or disable value changes this flag; a value in neither set leaves the
     * previous manual choice in place.
     */
    private boolean mIsManualEnableFan = false;
    /**
     * Defaults true, matching the default used when the mode setting is missing.
     */
    private boolean mIsIntelligentFanMode = true;

    public ManualRequest(FanController controller, Context context, Handler handler) {
        super(controller, context, handler);
        this.name = LOG_TAG;
        init();
    }

    private void init() {
        mObserver = new ManualObserver(mHandler);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("fan_state_of_manual"), false, mObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("fan_state_of_mode"), false, mObserver);
        mObserver.onChange(true, Settings.System.getUriFor("fan_state_of_manual"));
        mObserver.onChange(true, Settings.System.getUriFor("fan_state_of_mode"));
    }

    private void updateManualState() {
        FLog.d(LOG_TAG, "updateManualState, isManualEnableFan:" + mIsManualEnableFan
                + " isIntelligentFanMode:" + mIsIntelligentFanMode);
        mFanController.notifyManualStateChanged(mIsManualEnableFan,mIsIntelligentFanMode);
    }

    private int getCurrentManualSettingValue() {
        return Settings.System.getInt(mContext.getContentResolver(), "fan_state_of_manual", 0);
    }

    private boolean isIntelligentFanMode() {
        // A missing mode setting reads as INTELLIGENT_FAN_MODE, so intelligent mode is assumed
        // until a different mode value is stored.
        int mode = Settings.System.getInt(mContext.getContentResolver(), "fan_state_of_mode", Constants.INTELLIGENT_FAN_MODE);
        return mode == Constants.INTELLIGENT_FAN_MODE;
    }

    private class ManualObserver extends ContentObserver {

        public ManualObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (Settings.System.getUriFor("fan_state_of_manual").equals(uri)) {
                // Enable is checked before disable. A value in neither set only logs the auto case
                // and keeps mIsManualEnableFan unchanged, yet the controller is still notified
                // below.
                if (isManualEnableFan()) {
                    mIsManualEnableFan = true;
                    FLog.d(LOG_TAG, "[onChange] isManualEnableFan, value:" + getCurrentManualSettingValue());
                } else if (isManualDisableFan()) {
                    mIsManualEnableFan = false;
                    FLog.d(LOG_TAG, "[onChange] isManualDisableFan, value:" + getCurrentManualSettingValue());
                } else {
                    FLog.d(LOG_TAG, "[onChange] isAutoFan, value:" + getCurrentManualSettingValue());
                }
            } else if (Settings.System.getUriFor("fan_state_of_mode").equals(uri)) {
                mIsIntelligentFanMode = isIntelligentFanMode();
                FLog.d(LOG_TAG, "[onChange] isIntelligentFanMode:" + mIsIntelligentFanMode);
            }
            // Runs on every change to either key, even when neither flag changed, so the
            // controller is called each time.
            updateManualState();
        }
    }

    @Override
    public void dump(PrintWriter writer) {
        writer.println(LOG_TAG + ":");
        writer.println("\t isIntelligentFanMode = " + mIsIntelligentFanMode);
        writer.println("\t isManualEnableFan = " + mIsManualEnableFan);
        // isManualSwitchEnable reads the setting live rather than from a cached field.
        writer.println("\t isManualSwitchEnable = " + isManualSwitchEnable());
        writer.println("");
    }

}
