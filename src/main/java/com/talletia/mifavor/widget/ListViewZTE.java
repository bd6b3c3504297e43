/*
 * Sizes the list's width to its widest adapter item plus horizontal padding, clamped to a minimum
 * and maximum. The limits default to 112dp and 320dp and can be overridden by the mfvMinWidth and
 * mfvMaxWidth attributes. On every measure pass, onMeasure asks measureWidthByChildren for a width
 * and then hands ListView an EXACTLY spec. This replaces whatever width constraint the parent
 * gave.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.extres.R;

/**
 * ListView whose width follows its widest child, restricted to a min/max width.
 */
public class ListViewZTE extends android.widget.ListView {

    private int mMinWidth;
    private int mMaxWidth;

    public ListViewZTE(Context context) {
        this(context, null);
    }

    public ListViewZTE(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ListViewZTE(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ListViewZTE(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mMinWidth = Utils.dpToPx(getContext(), 112);
        mMaxWidth = Utils.dpToPx(getContext(), 320);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, new int[] {R.attr.mfvMinWidth, R.attr.mfvMaxWidth},
                defStyle, defStyleRes);
        // Indices 0 and 1 follow the order of the attribute array; when an attribute is absent,
        // the dp default computed above is kept.
        mMinWidth = ta.getDimensionPixelSize(0, mMinWidth);
        mMaxWidth = ta.getDimensionPixelSize(1, mMaxWidth);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidthByChildren() + getPaddingLeft() + getPaddingRight();
        // Example: a widest item of 200px plus 16px padding on each side gives 232px, which stays
        // unchanged when it lies between the two limits. An empty adapter gives only the padding,
        // which is usually raised to mMinWidth.
        if (measuredWidth > mMaxWidth) {
            measuredWidth = mMaxWidth;
        } else if(measuredWidth < mMinWidth) {
            measuredWidth = mMinWidth;
        }
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int measureWidthByChildren() {
        int maxWidth = 0;
        View view = null;
        // Assumes an adapter is already set. Every item is inflated and measured on each pass,
        // reusing the previous view as the convert view.
        for (int i = 0; i < getAdapter().getCount(); i++) {
            view = getAdapter().getView(i, view, this);
            // A spec of 0 is UNSPECIFIED mode with size 0, so each item reports its natural,
            // unconstrained width.
            view.measure(0, 0);
            if (view.getMeasuredWidth() > maxWidth) {
                maxWidth = view.getMeasuredWidth();
            }
        }
        return maxWidth;
    }
}
