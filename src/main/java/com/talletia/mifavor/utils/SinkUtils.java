/*
 * Measures sizes for laying out an action bar title: a title width read from a dimension resource
 * chosen by orientation, and the height and width of text at a given size. Both text methods reuse
 * one static Paint and set its text size before each measurement, so no size carries over between
 * calls.
 */
package com.talletia.mifavor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Log;

import com.talletia.extres.R;

public class SinkUtils {

    private static final boolean DEBUG = false;

    private static final String TAG = "SinkUtils";

    private static final Paint PAINT_FOR_CALCULATE = new Paint();

    /**
     * 计算action_bar上面的TitleView控件的宽度
     *
     * @param context Context对象
     * @return 宽度， 单位像素px
     */
    public static int calculateTitleViewWidth(Context context) {
        // A null context gives a width of 0.
        if (context == null) {
            Log.w(TAG, "calculateTitleViewWidth, context is null !!!");
            return 0;
        }
        Resources resources = context.getResources();

        int titleViewWidth;
        // Only ORIENTATION_LANDSCAPE selects the landscape dimension, and every other orientation
        // value uses the portrait one.
        if (!SinkUtils.isLandscape(resources)) {
            //竖屏
            titleViewWidth = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_title_width);
        } else {
            //横屏
            titleViewWidth = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_title_width_landscape);
        }
        return titleViewWidth;
    }

    /**
     * 计算指定文本高度
     *
     * @param textSize 文本的字号
     * @return 指定文本的高度
     */
    public static int calculateTextHeight(float textSize) {
        Paint paint = PAINT_FOR_CALCULATE;
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();

        // Rounds the full font box up and adds a fixed 6; for top -20.3 and bottom 5.2, the box is
        // 25.5, which rounds up to 26, for a result of 32.
        return (int) Math.ceil(fm.bottom - fm.top) + 6;
    }

    /**
     * 计算文本期望的宽度
     *
     * @param text     需要计算宽度的文本
     * @param textSize 字号
     * @return 指定文本的宽度
     */
    public static int calculateDesiredTextWidth(String text, float textSize) {
        Paint paint = PAINT_FOR_CALCULATE;
        paint.setTextSize(textSize);
        float desiredWidth = paint.measureText(text);
        // The cast truncates toward zero, so a measured width of 57.8 becomes 57.
        return (int) desiredWidth;
    }

    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
