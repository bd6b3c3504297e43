/*
 * Decides whether the dazzling fan light should be on and passes the result to
 * FanColorfulLight.updateDazzlingLight. The result is recomputed on screen wake and sleep
 * callbacks and whenever any of six settings changes, all through one shared ContentObserver. It
 * is also pushed once at construction, so the light starts in the right state. The dazzling mode
 * switch and the fan light switch must both be on, and when the screen counts as off the
 * screen-off switch must be on as well.
 */
package cn.dradaria.fan.fanlight.request;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import cn.dradaria.fan.fanlight.FanColorfulLight;
import cn.dradaria.fan.util.FLog;

import com.talletia.gameassist.ext.system.PowerStateMonitorProxy;

import java.io.PrintWriter;

public class DazzlingLightRequest extends LightRequest {
    private static final String TAG = DazzlingLightRequest.class.getSimpleName();
    /**
     * Set only by the power callbacks. It starts false, so before the first wake event the screen
     * counts as on only when the keyguard setting says it is not showing.
     */
    private boolean mIsWakingUp = false;

    public DazzlingLightRequest(FanColorfulLight fanColorfulLight, Context context, Handler handler) {
        super(fanColorfulLight, context, handler);
        name = TAG;
        // init needs mContext and mHandler, which the superclass constructor has already assigned.
        init();
    }

    private void init() {
        PowerStateMonitorProxy.getInstance().addCallback(new PowerStateMonitorProxy.PowerStateCallback() {
            @Override
            public void onWakingUp() {
                mIsWakingUp = true;
                FLog.d(TAG, "PowerStateMonitorProxy, onWakingUp...");
                updateDazzleLight();
            }

            @Override
            public void onGotoSleep() {
                mIsWakingUp = false;
                FLog.d(TAG, "PowerStateMonitorProxy, onGotoSleep...");
                updateDazzleLight();
            }
        });
        // Created with mHandler, so onChange is delivered through that handler.
        ContentObserver settingsObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                FLog.d(TAG, "onChange, selfChange:" + selfChange);
                updateDazzleLight();
            }
        };
        // keyguard_is_showing lives in the System table while the other five keys are Global; a
        // key watched in the wrong table sends no change notifications.
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("keyguard_is_showing"), false, settingsObserver);
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("led_light_dazzling_enable"), false, settingsObserver);
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("led_light_dazzling_screen_off_enable"), false, settingsObserver);
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("dazzling_fan_light_switch"), false, settingsObserver);
        // The effect and color selections do not enter the computed boolean, but a change to them
        // still causes a fresh call to updateDazzlingLight.
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("dazzling_fan_light_effect_select"), false, settingsObserver);
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("dazzling_fan_light_color_select"), false, settingsObserver);
        // Direct call for the initial push; selfChange only appears in the log.
        settingsObserver.onChange(true);
    }

    private boolean isDazzlingModeSwitchOn() {
        return Settings.Global.getInt(mContext.getContentResolver(), "led_light_dazzling_enable", 0) > 0;
    }

    private boolean isDazzlingScreenOffEnableSwitchOn() {
        return Settings.Global.getInt(mContext.getContentResolver(), "led_light_dazzling_screen_off_enable", 0) > 0;
    }

    private boolean isDazzlingFanLightSwitchOn() {
        // Defaults to 1, so an unset fan light switch counts as on, unlike the other dazzling
        // keys, which default to 0.
        return Settings.Global.getInt(mContext.getContentResolver(), "dazzling_fan_light_switch", 1) > 0;
    }

    private boolean isScreenUnlocked() {
        // An unset keyguard key, or 0, counts as unlocked.
        return Settings.System.getInt(mContext.getContentResolver(), "keyguard_is_showing", 0) == 0;
    }

    private boolean isScreenOn() {
        // The screen counts as on if the last power event was a wake or the keyguard is not
        // showing. After a sleep event with keyguard_is_showing 1 it is off, but with 0 it still
        // counts as on.
        return mIsWakingUp || isScreenUnlocked();
    }

    private boolean isDazzlingLightEffective() {
        if (!isScreenOn()) {
            // Screen off: mode 1, fan light 1 and screen-off 0 give false. Setting screen-off to 1
            // gives true.
            return isDazzlingModeSwitchOn() && isDazzlingFanLightSwitchOn() && isDazzlingScreenOffEnableSwitchOn();
        } else {
            return isDazzlingModeSwitchOn() && isDazzlingFanLightSwitchOn();
        }
    }

    private void updateDazzleLight() {
        boolean dazzlingLightEffective = isDazzlingLightEffective();
        mFanColorfulLight.updateDazzlingLight(dazzlingLightEffective);
    }

    /**
     * Every value is read live from settings at dump time, not cached.
     */
    public void dump(PrintWriter writer) {
        writer.println("DazzlingLightRequest:");
        writer.println("\t isDazzlingLightEffective = " + isDazzlingLightEffective());
        writer.println("\t isDazzlingModeSwitchOn = " + isDazzlingModeSwitchOn());
        writer.println("\t isDazzlingScreenOffEnableSwitchOn = " + isDazzlingScreenOffEnableSwitchOn());
        writer.println("\t isDazzlingFanLightSwitchOn = " + isDazzlingFanLightSwitchOn());
        writer.println("\t mIsWakingUp = " + mIsWakingUp);
        writer.println("\t isScreenOn = " + isScreenOn());
        writer.println("\t isScreenUnlocked = " + isScreenUnlocked());
        writer.println("");
    }
}
