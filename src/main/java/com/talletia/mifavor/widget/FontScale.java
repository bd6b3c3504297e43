/*
 * Keeps a TextView's text size in sp together with a scale type, and re-applies that size so that
 * the system font-scale setting changes the view by a per-type factor instead of by its own value.
 * init reads the size and type from the view's attributes and text appearance. The setters then
 * change one or both and call updateView, which writes the result through getScaledTextSize. The
 * TextView and Context are set only by init, so init must run before setTextAppearance or any
 * update made with a type other than TYPE_NONE.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talletia.extres.R;

import java.util.Arrays;

public class FontScale {
    public static final String TAG = "FontScale";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    /**
     * Only these exact font-scale values are matched, because indexOf compares boxed Floats with
     * equals. A system value such as 1.1 matches nothing and leaves the size to the system scale
     * alone.
     */
    private static final Float[] SYSTEM_SCALES = new Float[] { 0.85f, 1.0f, 1.15f, 1.3f };

    // Rows are indexed by (scale type - 1), columns by the position in SYSTEM_SCALES
    private static final float[][] SCALE_FACTORS = new float[][] {
        /** TYPE_1 */
        { 0.833f, 1.0f, 1.166f, 1.333f },
        /** TYPE_2 */
        { 0.857f, 1.0f, 1.142f, 1.285f },
        /** TYPE_3 */
        { 0.947f, 1.0f, 1.053f, 1.105f },
        /** TYPE_4 */
        { 0.875f, 1.0f, 1.250f, 1.500f },
        /** TYPE_5 */
        { 0.941f, 1.0f, 1.059f, 1.117f },
        { 0.85f, 1.0f, 1.05f, 1.1f },
    };

    /**
     * Size in sp, taken as a pixel size divided by scaledDensity; zero until set.
     */
    private float mTextSize;
    private int mScaleType;

    private Context mContext;
    private TextView mTextView;

    public FontScale() {
        this(0f);
    }

    public FontScale(float textSize) {
        mTextSize = textSize;
        mScaleType = TYPE_NONE;
    }

    public void init(TextView textView, AttributeSet attrs, int defStyle, int defStyleRes) {
        mTextView = textView;
        mContext = textView.getContext();
        Resources.Theme theme = mContext.getTheme();

        // The second attribute slot carries the scale type
        int[] textAttrs = new int[] { android.R.attr.textSize, android.R.attr.numStars };

        TypedArray appearance = theme.obtainStyledAttributes(
                attrs,
                R.styleable.TextViewAppearance,
                defStyle,
                defStyleRes);
        int appearanceId = appearance.getResourceId(
                R.styleable.TextViewAppearance_android_textAppearance,
                -1);
        appearance.recycle();

        // scaledDensity includes the user's font scale, so dividing a pixel size by it gives back
        // the sp value the attribute declared. getDimensionPixelSize rounds the pixels first.
        float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
        if (appearanceId != -1) {
            TypedArray second = theme.obtainStyledAttributes(
                    appearanceId,
                    textAttrs);

            if (second.hasValue(0)) {
                float rawTextSize = second.getDimensionPixelSize(0, 0);
                mTextSize = rawTextSize / scale;
            }
            mScaleType = second.getInt(1, mScaleType);
            second.recycle();
        }

        // This is read after the text appearance so that a size or type set on the view or its
        // style overrides the appearance's values. Each value keeps the earlier one when absent.
        TypedArray a = theme.obtainStyledAttributes(
                attrs,
                textAttrs,
                defStyle,
                defStyleRes);

        if (a.hasValue(0)) {
            float rawTextSize = a.getDimensionPixelSize(0, 0);
            mTextSize = rawTextSize / scale;
        }
        mScaleType = a.getInt(1, mScaleType);
        a.recycle();
        updateView();
    }

    /**
     * Updates only the size and leaves the scale type as it is; it needs init to have set the
     * Context.
     */
    public void setTextAppearance(int resid) {
        float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
        TypedArray a = mContext.getTheme().obtainStyledAttributes(
                resid, new int[] { android.R.attr.textSize });

        if (a.hasValue(0)) {
            float rawTextSize = a.getDimensionPixelSize(0, 0);
            mTextSize = rawTextSize / scale;
        }
        a.recycle();

        updateView();
    }

    /**
     * TextView.setTextSize takes sp and multiplies by the system font scale, so the size is first
     * divided by that scale and then multiplied by the type's factor. Example: 14 sp with system
     * scale 1.15 and TYPE_2 selects column 2 and returns 14 / 1.15 * 1.142, about 13.9. The system
     * scale then brings the view to about 14 * 1.142, or 16.0.
     */
    public float getScaledTextSize() {
        if (mScaleType == TYPE_NONE) {
            return mTextSize;
        }
        float textSize = mTextSize;
        float systemScale = Settings.System.getFloat(
                mContext.getContentResolver(),
                Settings.System.FONT_SCALE, 1.0f);
        int index = Arrays.asList(SYSTEM_SCALES).indexOf(systemScale);
        if (index >= 0) {
            textSize = textSize / systemScale * SCALE_FACTORS[mScaleType - 1][index];
        }
        return textSize;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
        updateView();
    }

    public int getScaleType() {
        return mScaleType;
    }

    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
        updateView();
    }

    public void update(int type, float size) {
        mScaleType = type;
        mTextSize = size;
        updateView();
    }

    /**
     * With TYPE_NONE the view is not touched, so it keeps whatever size it had and the system
     * scale applies as usual.
     */
    private void updateView() {
        if (mScaleType != TYPE_NONE) {
            mTextView.setTextSize(getScaledTextSize());
        }
    }
}
