/*
 * Static pass-throughs to Context methods for window and display contexts, display lookup,
 * rebinding and teardown, plus a way to reach the running application's base context without being
 * handed one.
 */
package com.talletia.shared.wrapper;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.view.Display;

public class ContextWrapper {

    public static Context createWindowContext(Context context, int windowType) {
        // Null options create the window context with default settings.
        return context.createWindowContext(windowType, null);
    }

    public static Context createDisplayContext(Context context, Display display) {
        return context.createDisplayContext(display);
    }

    public static Context getContext() {
        // Yields null when ActivityThread reports no current Application, so callers must handle a
        // null Context.
        Application currentApplication = ActivityThread.currentApplication();
        if (currentApplication != null) {
            return currentApplication.getBaseContext();
        }
        return null;
    }

    public static int getDisplayId(Context context) {
        return context.getDisplayId();
    }

    public static Display getDisplay(Context context) {
        return context.getDisplay();
    }

    // Rebinds the context to display 0
    public static void updateDisplay(Context context) {
        context.updateDisplay(Display.DEFAULT_DISPLAY);
    }

    /**
     * Rebinds to the caller's display id instead of the default one.
     */
    public static void updateDisplay(Context context, int displayId) {
        context.updateDisplay(displayId);
    }

    public static void destroy(Context context) {
        context.destroy();
    }
}
