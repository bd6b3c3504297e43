package com.talletia.mifavor.utils;

import android.content.Context;

/**
 * Size conversions and screen sizes used by the kit's animations.
 */
public class Utils {

    /**
     * px to dp value, the inverse of widget.Utils.dpToPx: rounded to the nearest dp.
     */
    public static int px2dp(Context context, float px) {
        // +0.5 then truncation rounds to nearest for positive px: 300 px at density 2.75 is
        // 109.09, giving 109.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Width of the screen in px, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the screen in px, in the current orientation.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
