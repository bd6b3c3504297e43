package com.talletia.mifavor.utils;

import android.content.Context;

import androidx.dynamicanimation.animation.SpringForce;

/**
 * Shared spring values of the kit's scroll and app bar animations.
 */
public class SpringAnimationCommon {
    private static final int SPRING_DURATION = 300;

    /**
     * Stiffness of the spring that brings a stretched view back.
     */
    public static float getStiffness(Context context) {
        // The context is not consulted; every caller gets medium stiffness.
        return SpringForce.STIFFNESS_MEDIUM;
    }

    /**
     * Duration in ms of the spring-like value animations.
     */
    public static int getDuration(Context context) {
        // A fixed 300 ms; the context does not change it.
        return SPRING_DURATION;
    }
}
