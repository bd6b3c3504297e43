/*
 * Subclasses the platform ProgressBar. Each of its four constructors is passed unchanged to the
 * superclass, so the bar can be built in code or inflated from XML with attributes and styles. It
 * also offers four SetColor overloads that take colours, a drawable, a bitmap or resource ids.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarZTE extends ProgressBar {

    public ProgressBarZTE(Context context) {
        super(context);
    }

    public ProgressBarZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarZTE(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Four-argument form, forwarding both a default style attribute and a default style resource.
     */
    public ProgressBarZTE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void SetColor(int mstartColor) {
    }

    public void SetColor(int mstartColor, int mendColor) {
    }

    public void SetColor(int textColor, Drawable background, Bitmap drawingCache) {
    }

    public void SetColor(int mstartColor, int mendColor, int imgResId,
            int progressStyleResId) {
    }
}
