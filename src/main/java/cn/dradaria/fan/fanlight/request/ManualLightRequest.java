/*
 * Decides whether the colorful main lamp is enabled and reports the result through
 * updateManualLight. The lamp is enabled when the main lamp switch is on, unless the low-power
 * switch is on and the battery is below 20. The result is recomputed when either setting changes,
 * and on battery broadcasts only when the low-battery state actually flips.
 */
package cn.dradaria.fan.fanlight.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.BatteryManager;
import android.os.Handler;
import android.provider.Settings;

import cn.dradaria.fan.fanlight.FanColorfulLight;
import cn.dradaria.fan.util.FLog;

import java.io.PrintWriter;

public class ManualLightRequest extends LightRequest {
    private static final String TAG = ManualLightRequest.class.getSimpleName();
    private static final int LOW_BATTERY_LEVEL = 20;

    /**
     * The -1 start makes the first battery broadcast always count as a level change.
     */
    private int mLastBatteryLevel = -1;
    private int mCurrentBatteryLevel = -1;
    /**
     * Starts false, so a first broadcast showing low battery triggers a push, while a non-low one
     * does not. The initial observer call already covered that case.
     */
    private boolean mLastLowBattery = false;

    public ManualLightRequest(FanColorfulLight fanColorfulLight, Context context, Handler handler) {
        super(fanColorfulLight, context, handler);
        name = TAG;
        init();
    }

    private void init()  {
        // Reads the current capacity before the initial onChange, so isLowBattery uses a real
        // level rather than -1, which would count as low.
        mCurrentBatteryLevel = ((BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        ContentObserver settingsObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                FLog.d(TAG, "onChange, selfChange:" + selfChange);
                updateManualLight();
            }
        };
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("switch_main_lamp_enable"), false, settingsObserver);
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("switch_low_power_enable"), false, settingsObserver);
        // Initial push, made before the battery receiver is registered.
        settingsObserver.onChange(true);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                onBatteryChanged(intent);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state right away on mHandler.
        mContext.registerReceiver(broadcastReceiver, intentFilter, null, mHandler, Context.RECEIVER_EXPORTED_UNAUDITED);
    }

    private void onBatteryChanged(Intent intent) {
        // A missing level extra defaults to 100, which is not low.
        mCurrentBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
        // Levels 25 then 19: the level changed and low flips from false to true, so the light is
        // updated. Then 19 to 18: the level changed but low stays true, so there is no update.
        if (isBatteryLevelChanged(mCurrentBatteryLevel)) {
            boolean isLowBatteryCurrent  = isLowBattery();
            if (mLastLowBattery != isLowBatteryCurrent) {
                mLastLowBattery = isLowBatteryCurrent;
                updateManualLight();
            }
        }
    }

    private boolean isBatteryLevelChanged(int batteryLevel) {
        // Also stores the new level, so a call with the same level that follows returns false.
        if (mLastBatteryLevel != batteryLevel) {
            FLog.d(TAG, "[onBatteryStateChanged], currentBatteryLevel:" + batteryLevel);
            mLastBatteryLevel = batteryLevel;
            return true;
        }
        return false;
    }

    private boolean isLowBattery() {
        // Strict comparison: 20 is not low, 19 is.
        return mCurrentBatteryLevel < LOW_BATTERY_LEVEL;
    }

    public boolean isColorfulLampLowPowerEnableSwitchOn() {
        return Settings.Global.getInt(mContext.getContentResolver(), "switch_low_power_enable", 1) > 0;
    }

    private boolean isColorfulMainLampEnable() {
        // Main lamp on, low-power switch on, battery 15: false. With the low-power switch off, the
        // same battery gives true.
        return isColorfulMainLampSwitchOn() && !(isColorfulLampLowPowerEnableSwitchOn() && isLowBattery());
    }

    private void updateManualLight() {
        boolean colorfulMainLampEnable = isColorfulMainLampEnable();
        mFanColorfulLight.updateManualLight(colorfulMainLampEnable);
    }

    /**
     * isLowBattery here uses the last stored level, not a fresh reading.
     */
    public void dump(PrintWriter writer) {
        writer.println("ManualLightRequest:");
        writer.println("\t isColorfulMainLampEnable = " + isColorfulMainLampEnable());
        writer.println("\t isColorfulMainLampSwitchOn = " + isColorfulMainLampSwitchOn());
        writer.println("\t isColorfulLampLowPowerEnableSwitchOn = " + isColorfulLampLowPowerEnableSwitchOn());
        writer.println("\t isLowBattery = " + isLowBattery());
        writer.println("");
    }
}
