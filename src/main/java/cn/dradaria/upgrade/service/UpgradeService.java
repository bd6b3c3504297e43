/*
 * Runs upgrade commands in a started service. Each command makes the service go foreground with a
 * notification built from the intent's icon and title extras, and then passes the intent to its
 * UpgradeWork. The service stops itself when UpgradeWork reports termination. The listener must be
 * set in onCreate before any command arrives.
 */
package cn.dradaria.upgrade.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import cn.dradaria.upgrade.util.NuLog;

public class UpgradeService extends Service implements UpgradeWork.WorkListener {

    private static final String TAG = "UpgradeService";

    private static final int FOREGROUND_NOTIFICATION_ID = 1;

    private UpgradeWork mUpgradeWork = new UpgradeWork();

    public UpgradeService() {
    }

    @Override public void onCreate() {
        super.onCreate();
        mUpgradeWork.setWorkListener(this);
        mUpgradeWork.onCreate(this, TAG);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotificationIfNeed(intent);
        mUpgradeWork.onStartCommand(intent);
        // With START_STICKY the system may recreate the service after a kill and deliver a null
        // intent. The notification step skips a null intent, but UpgradeWork still receives it.
        return START_STICKY;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        mUpgradeWork.onDestroy();
    }

    @Override public void onWorkTerminated() {
        // stopSelf() without a start id stops the service even if later commands are still being
        // handled.
        stopSelf();
    }

    private void showForegroundNotificationIfNeed(Intent intent) {
        if (intent != null && UpgradeScheduler.isSupportForegroundService()) {
            try {
                // A missing icon extra reads as 0.
                int icon = intent.getIntExtra(UpgradeConsDef.KEY_NOTIFICATION_ICON, 0);
                String title = intent.getStringExtra(UpgradeConsDef.KEY_NOTIFICATION_TITLE);
                String CHANNEL_ID = TAG;
                String CHANNEL_NAME = TAG;
                // Creating a channel with an existing id updates that channel rather than adding
                // another, so calling this on every command is harmless.
                NotificationChannel chan =
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_NONE);
                chan.setLightColor(Color.BLUE);
                chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);

                Notification notification =
                        new Notification.Builder(this, CHANNEL_ID)
                            .setOngoing(true)
                            .setSmallIcon(icon)
                            .setContentTitle(title)
                                      .setPriority(Notification.PRIORITY_HIGH)
                            .setCategory(Notification.CATEGORY_SERVICE)
                            .setContentIntent(null)
                            .build();
                // The fixed id means every command updates the same single foreground
                // notification.
                startForeground(FOREGROUND_NOTIFICATION_ID, notification);
            } catch (Exception e) {
                NuLog.i(TAG, "start notification err " + e.getMessage());
            }
        }
    }

    @Override public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }
}
