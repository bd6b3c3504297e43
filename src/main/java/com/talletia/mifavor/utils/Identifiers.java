/*
 * Turns id names defined by the "android" package into resource ids and finds the matching views
 * in an activity. getView returns null unless getId yields a positive id.
 */
package com.talletia.mifavor.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

/**
 * Looks up and caches ids of views from the "android" package.
 */
public class Identifiers {

    public static final String TAG = "Identifiers";

    public static final String ACTION_BAR = "action_bar";
    public static final String ACTION_MODE_CLOSE_BUTTON = "action_mode_close_button";

    private static HashMap<String, Integer> mMap = new HashMap<>();

    private Identifiers() {
    }

    public static View getView(Activity activity, String id) {
        int resId = getId(activity, id);
        if (resId > 0) {
            return activity.findViewById(resId);
        }
        return null;
    }

    public static int getId(Context context, String id) {
        // The cache is checked before the null check, so a name already cached resolves even with
        // a null context.
        if (mMap.containsKey(id)) {
            return mMap.get(id);
        }
        if (context == null) {
            return 0;
        }
        // getIdentifier returns 0 for an unknown name, and that 0 is cached too, so the name is
        // never looked up again.
        int resId = context.getResources().getIdentifier(id, "id", "android");
        mMap.put(id, resId);
        Log.d(TAG, "add " + id + " to buffer.");
        return resId;
    }

}
