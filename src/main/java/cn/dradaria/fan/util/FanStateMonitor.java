/*
 * Turns changes to the manual fan and fan mode settings rows into an ACTION_FAN_STATUS_CHANGED
 * broadcast. getInstance hands out one shared monitor. init must then be called on it to register
 * the observer, whose callbacks run on the given Handler. dump prints when the last broadcast went
 * out.
 */
package cn.dradaria.fan.util;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import java.io.PrintWriter;

public class FanStateMonitor {
    public static final String ACTION_FAN_STATUS_CHANGED = "cn.dradaria.gamewidget.fan_status_change";

    private static String TAG = "FanStateMonitor";
    private static volatile FanStateMonitor mInstance = null;
    private Context mContext;
    private Handler mHandler;
    private long mGameWidgetBroadcastTime;

    public FanStateMonitor(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Double-checked locking on the volatile field keeps only the first call's context and
     * handler; later arguments are ignored.
     */
    public static FanStateMonitor getInstance(Context context, Handler handler) {
        if (mInstance == null) {
            synchronized (FanStateMonitor.class) {
                if (mInstance == null) {
                    mInstance = new FanStateMonitor(context, handler);
                }
            }
        }

        return mInstance;
    }

    /**
     * Each call registers another observer, so calling init twice sends two broadcasts per change.
     */
    public void init() {
        ContentObserver observer = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri ) {
                // Recorded before sending so that dump shows the last relay; it stays 0 until a
                // change arrives.
                mGameWidgetBroadcastTime = System.currentTimeMillis();
                Intent broadcastIntent = new Intent(ACTION_FAN_STATUS_CHANGED);
                mContext.sendBroadcast(broadcastIntent);
            }
        };

        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Constants.SETTING_MANUAL_FAN),
                false, observer);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Constants.SETTING_FAN_MODE),
                false, observer);
    }

    public void dump(PrintWriter pw) {
        pw.println(getClass().getSimpleName() + ":");
        pw.println("\tmGameWidgetBroadcastTime = " + mGameWidgetBroadcastTime);
    }
}
