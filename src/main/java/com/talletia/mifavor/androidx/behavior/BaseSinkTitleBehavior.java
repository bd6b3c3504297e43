package com.talletia.mifavor.androidx.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Title view behavior, used for expand and collapse effect.
 */
public abstract class BaseSinkTitleBehavior extends CoordinatorLayout.Behavior<View> {
    private static final String TAG = "BS#TitleBehavior4";
    private static final boolean DEBUG = false;

    // Padding to add to group title text view to make sure the vertical alignment of
    // the group title when the text wraps.
    protected static final int PADDING_MAGIC = 6;

    protected static final int MAX_LINE_NUM = 2;
    protected static final float TITLE_SPRING_FACTOR = 0.2f;
    protected static final float SEARCH_TITLE_ALPHA_THRESHOLD = 0.2f;
    /**
     * A Y translation range at or below this, in pixels, is treated as no movement at all.
     */
    protected static final float COMPARE_THRESHOLD = 1f;

    /**
     * 0 means no custom color, so the text appearance's color is kept.
     */
    protected int mDefineTitleTextColor = 0;
    /**
     * Pixels removed from the title width when the bar is fully collapsed.
     */
    protected int mCollapsedTitleWidthDecrement;

    public BaseSinkTitleBehavior(int collapsedTitleWidthDecrement) {
        mCollapsedTitleWidthDecrement = collapsedTitleWidthDecrement;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Titles react only to an AppBarLayout; the subclasses cast the dependency to it.
        return dependency instanceof AppBarLayout;
    }

    public void setCollapsedTitleWidthDecrement(int collapsedTitleWidthDecrement) {
        this.mCollapsedTitleWidthDecrement = collapsedTitleWidthDecrement;
    }

    public void setPrimaryTitleTextColor(int titleColor) {
        mDefineTitleTextColor = titleColor;
    }
}
