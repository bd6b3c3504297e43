package cn.dradaria.fan.track;

import android.os.Bundle;

import com.talletia.analytics.AnalyticsService;

/**
 * Hands the app's events to the device's analytics service.
 */
public class NubiaTrackManager {
    /**
     * Created eagerly when the class loads; every caller shares this instance.
     */
    private static final NubiaTrackManager sInstance = new NubiaTrackManager();

    public static NubiaTrackManager getInstance() {
        return sInstance;
    }

    /**
     * pkg is passed as given; sendEventDayCv always passes null instead.
     */
    public void sendEvent(String pkg, String event, Bundle params) {
        AnalyticsService.record(pkg, event, params);
    }

    /** A daily count event: one key and its value. */
    public void sendEventDayCv(String event, String key, String value) {
        // Holds exactly one string entry.
        Bundle params = new Bundle();
        params.putString(key, value);
        AnalyticsService.record(null, event, params);
    }
}
