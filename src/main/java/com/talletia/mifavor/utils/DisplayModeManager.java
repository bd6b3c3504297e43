/*
 * Reaches a platform display-mode service through reflection by loading a named class, calling its
 * static getInstance(Context), and invoking getCurrentMode or getFocusDisplayId on the instance
 * with no arguments. ensureInstance attempts the load once and keeps the result in static fields,
 * and isMulty reports whether an instance was obtained. Looked-up Method objects are cached by
 * name, and every reflective failure is printed and turned into 0.
 */
package com.talletia.mifavor.utils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions", "unused"})
public class DisplayModeManager {
    private static final String CLASS_NAME = "com.talletia.dualLcdManager.DisplayModeManager";

    private static final String TAG = "DisplayModeManager";

    // Each mode is a single bit, but isInZoomMode compares with ==, so it matches only a mode of
    // exactly DISPLAY_MODE_ZOOM.
    public static final int DISPLAY_MODE_SINGLE = 1;    // 单屏模式
    public static final int DISPLAY_MODE_ZOOM = 1 << 1; // 拉伸模式
    public static final int DISPLAY_MODE_DOCKED = 1 << 2; // DESK
    public static final int DISPLAY_MODE_MIRROR = 1 << 3; // 镜像模式

    private static final String GET_CURRENT_MODE = "getCurrentMode";
    private static final String GET_FOCUS_DISPLAY_ID = "getFocusDisplayId";

    private static Object sRealInstance;
    // Only successful lookups are stored, so a method that is not found is searched for again on
    // every call.
    private static HashMap<String, Method> sMethodMap = new HashMap<>();

    private static boolean sEnsured = false;

    public static boolean isMulty(Context context) {
        return ensureInstance(context);
    }

    public static boolean isInZoomMode(Context context) {
        return DisplayModeManager.isMulty(context) && DisplayModeManager.getCurrentMode(context) == DISPLAY_MODE_ZOOM;
    }

    public static int getCurrentMode(Context context) {
        // 0 when the platform class is unavailable, which matches none of the DISPLAY_MODE values.
        if (!ensureInstance(context)) return 0;

        try {
            Method method = null;
            if (sMethodMap.containsKey(GET_CURRENT_MODE)) {
                method = sMethodMap.get(GET_CURRENT_MODE);
            } else {
                // getDeclaredMethod searches only methods declared on the instance's own runtime
                // class, not inherited ones.
                method = sRealInstance.getClass().getDeclaredMethod(GET_CURRENT_MODE);
                sMethodMap.put(GET_CURRENT_MODE, method);
            }
            return (int) method.invoke(sRealInstance);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int getFocusDisplayId(Context context) {
        // 0 here also covers every failure, so a caller cannot tell it apart from a focus display
        // id of 0.
        if (!ensureInstance(context)) return 0;

        try {
            Method method = null;
            if (sMethodMap.containsKey(GET_FOCUS_DISPLAY_ID)) {
                method = sMethodMap.get(GET_FOCUS_DISPLAY_ID);
            } else {
                method = sRealInstance.getClass().getDeclaredMethod(GET_FOCUS_DISPLAY_ID);
                sMethodMap.put(GET_FOCUS_DISPLAY_ID, method);
            }

            return (int) method.invoke(sRealInstance);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return 0;
    }

    private static boolean ensureInstance(Context context) {
        // After the first attempt the outcome is fixed: a failure is not retried, and the context
        // passed to later calls is ignored.
        if (sEnsured) return sRealInstance != null;

        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            Method method = clazz.getDeclaredMethod("getInstance", Context.class);
            // The receiver is null because getInstance is static.
            sRealInstance = method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        sEnsured = true;
        return sRealInstance != null;
    }
}
