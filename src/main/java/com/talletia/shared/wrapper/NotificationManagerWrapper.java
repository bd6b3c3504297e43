/*
 * Exposes NotificationManager.setNotificationListenerAccessGranted as a static call that grants or
 * revokes listener access for a component; any exceptions propagate to the caller.
 */
package com.talletia.shared.wrapper;

import android.app.NotificationManager;
import android.content.ComponentName;

public class NotificationManagerWrapper {

   public static void setNotificationListenerAccessGranted(NotificationManager notificationManager,
                                                           ComponentName listener, boolean granted) {
       notificationManager.setNotificationListenerAccessGranted(listener, granted);
   }
}
