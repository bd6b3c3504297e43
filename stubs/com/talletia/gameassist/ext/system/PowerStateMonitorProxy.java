package com.talletia.gameassist.ext.system;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor game-assist power state monitor (a device/OS part, not rebuilt here):
 * it reports the screen waking up and going to sleep from the ACTION_SCREEN_ON and
 * ACTION_SCREEN_OFF broadcasts of the running application, on its main thread.
 */
public class PowerStateMonitorProxy {
    private static volatile PowerStateMonitorProxy sInstance;

    private final List<PowerStateCallback> mCallbacks = new CopyOnWriteArrayList<>();

    public interface PowerStateCallback {
        void onWakingUp();

        void onGotoSleep();
    }

    public static PowerStateMonitorProxy getInstance() {
        if (sInstance == null) {
            synchronized (PowerStateMonitorProxy.class) {
                if (sInstance == null) {
                    sInstance = new PowerStateMonitorProxy(ActivityThread.currentApplication());
                }
            }
        }
        return sInstance;
    }

    private PowerStateMonitorProxy(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean on = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
                for (PowerStateCallback callback : mCallbacks) {
                    if (on) {
                        callback.onWakingUp();
                    } else {
                        callback.onGotoSleep();
                    }
                }
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    public void addCallback(PowerStateCallback callback) {
        mCallbacks.add(callback);
    }
}
