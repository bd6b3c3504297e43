/*
 * Reports the preview light as effective when the preview setting is positive and the colorful
 * light switch is on. One observer watches four System settings and recomputes on any change. The
 * effect and color selections do not enter the result, but a change to them still causes a fresh
 * call to updatePreviewLight. The result is also pushed once at construction.
 */
package cn.dradaria.fan.fanlight.request;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import cn.dradaria.fan.fanlight.FanColorfulLight;
import cn.dradaria.fan.util.FLog;

import java.io.PrintWriter;

public class PreviewLightRequest extends LightRequest {
    private static final String TAG = PreviewLightRequest.class.getSimpleName();

    public PreviewLightRequest(FanColorfulLight fanColorfulLight, Context context, Handler handler) {
        super(fanColorfulLight, context, handler);
        name = TAG;
        init();
    }


    private void init() {
        ContentObserver settingsObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                FLog.d(TAG, "onChange, selfChange:" + selfChange);
                // Preview 1 with switch 1 gives true. Preview 1 with switch 0 gives false, even
                // while a preview is requested.
                boolean effective = isFanColorfulLightPreviewOn() && isFanColorfulLightSwitchOn();
                updatePreviewLight(effective);
            }
        };
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("fan_state_of_colorful_light_switch"), false, settingsObserver);
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("fan_colorful_light_preview"), false, settingsObserver);
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("fan_colorful_light_effect_select"), false, settingsObserver);
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("fan_colorful_light_color_select"), false, settingsObserver);

        // Direct call for the initial push; selfChange only appears in the log.
        settingsObserver.onChange(true);
    }

    private boolean isFanColorfulLightPreviewOn() {
        // An unset key counts as preview off (default 0).
        return Settings.System.getInt(mContext.getContentResolver(), "fan_colorful_light_preview", 0) > 0;
    }

    private void updatePreviewLight(boolean enable) {
        mFanColorfulLight.updatePreviewLight(enable);
    }

    public void dump(PrintWriter writer) {
        writer.println("PreviewLightRequest:");
        // Repeats the observer's condition inline, so the two must be kept in step.
        writer.println("\t isPreviewLightEffective = " + (isFanColorfulLightPreviewOn() && isFanColorfulLightSwitchOn()));
        writer.println("\t isFanColorfulLightPreviewOn = " + isFanColorfulLightPreviewOn());
        writer.println("");
    }
}
