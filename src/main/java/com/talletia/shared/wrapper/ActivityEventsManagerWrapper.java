package com.talletia.shared.wrapper;

import com.talletia.activityevents.ActivityEventsManager;

/**
 * Static pass-throughs to the activity-events service. The event types are the bits of
 * ActivityEventTypeWrapper.
 */
public class ActivityEventsManagerWrapper {

    /**
     * Receives the activity events of the places (where) it was added for.
     */
    public abstract static class InnerCallback implements ActivityEventsManager.Callback {
        @Override
        public abstract void onActivityEvent(int type, String packageName, String className,
                                             String state, int pid, int userId, int where);
    }

    /**
     * The name is the key that delCallBack later removes by. The service's result is returned as
     * is.
     */
    public static boolean addInnerCallBack(String name, InnerCallback callback, int where) {
        return ActivityEventsManager.addCallback(name, callback, where);
    }

    /**
     * Removes by the name given to addInnerCallBack.
     */
    public static boolean delCallBack(String name) {
        return ActivityEventsManager.removeCallback(name);
    }
}
