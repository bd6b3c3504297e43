package com.talletia.activityevents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's activity-events system service (a device/OS part, not rebuilt here).
 * It keeps the registered callbacks by name, each with the mask of places ("where" bits) it
 * listens to; a run reports an event with reportActivityEvent, which reaches every callback whose
 * mask shares a bit with the event's where.
 */
public final class ActivityEventsManager {
    private static final Map<String, Callback> CALLBACKS = new LinkedHashMap<>();
    private static final Map<String, Integer> WHERE = new LinkedHashMap<>();

    public interface Callback {
        void onActivityEvent(int type, String packageName, String className, String state,
                             int pid, int userId, int where);
    }

    private ActivityEventsManager() {
    }

    /**
     * Keeps the callback under name; false when the name is taken.
     */
    public static synchronized boolean addCallback(String name, Callback callback, int where) {
        if (CALLBACKS.containsKey(name)) {
            return false;
        }
        CALLBACKS.put(name, callback);
        WHERE.put(name, where);
        return true;
    }

    /**
     * False when no callback has that name.
     */
    public static synchronized boolean removeCallback(String name) {
        WHERE.remove(name);
        return CALLBACKS.remove(name) != null;
    }

    public static void reportActivityEvent(int type, String packageName, String className,
                                           String state, int pid, int userId, int where) {
        List<Callback> targets = new ArrayList<>();
        synchronized (ActivityEventsManager.class) {
            for (Map.Entry<String, Callback> entry : CALLBACKS.entrySet()) {
                if ((WHERE.get(entry.getKey()) & where) != 0) {
                    targets.add(entry.getValue());
                }
            }
        }
        for (Callback callback : targets) {
            callback.onActivityEvent(type, packageName, className, state, pid, userId, where);
        }
    }
}
