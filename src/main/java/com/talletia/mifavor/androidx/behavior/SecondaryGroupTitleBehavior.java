/*
 * Moves and resizes a secondary title TextView, placed under the primary title, as the
 * AppBarLayout scrolls. It uses the same inputs as PrimaryGroupTitleBehavior and the same X shift,
 * so both titles slide together. Unlike the primary title, its font size is never changed, its
 * height switches between two fixed values, and it fades in over the upper half of the
 * interpolation.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Expanded group & category title behavior to control the title move position and scale.
 */
public class SecondaryGroupTitleBehavior extends BaseSinkGroupTitleBehavior {
    private static final String TAG = "BS#SGroupTitleBehavior";
    private static final boolean DEBUG = false;

    // Visible threshold of secondary title view.
    private static final float TITLE_VISIBILITY_THRESHOLD = 0.5f;

    private boolean mShowSecondaryTitleCollapsed;
    private boolean mIsSearchPage;

    public SecondaryGroupTitleBehavior(Context context, boolean showListIconPadding,
                                       boolean showSecondaryTitleCollapsed,
                                       boolean isSearchPage,
                                       String primaryTitleText,
                                       String secondaryTitleText) {
        super(context, showListIconPadding, showSecondaryTitleCollapsed,
                isSearchPage, primaryTitleText, secondaryTitleText);
        mShowSecondaryTitleCollapsed = showSecondaryTitleCollapsed;
        mIsSearchPage = isSearchPage;
    }

    @Override
    protected float getTitleTotalTranslationRangeY() {
        // This differs from the primary range by adding the primary height instead of subtracting
        // it, which places the secondary title's centre lower. For example, 300, 60, 80 and 40
        // give (300 - 60 + 80 - 40) / 2 = 140, less the minimum.
        return ((float) mAppBarHeight - mStatusBarHeight + mMaxPrimaryTitleHeight
                - mMaxSecondaryTitleHeight) / 2.0f - mMinSecondaryTitleTranslationY;
    }

    @Override
    protected boolean onCustomDependentViewChanged(CoordinatorLayout parent, View child,
                                                   View dependency, float interpolation,
                                                   int offset, int appBarLayoutBottom,
                                                   float primaryTitleFontSize, int titleViewHeight) {
        TextView secondaryTitle = (TextView) child;
        // Collapsed state shows secondary title in 1 line.
        int secondaryTitleWidth = mSecondaryTitleWidth;
        // The tallest secondary height is used while the bar is not fully collapsed.
        // mSecondaryTitleHeight is used once it is fully collapsed.
        int secondaryTitleHeight = mMaxSecondaryTitleHeight;
        if (Math.abs(offset) == mAppBarTotalScrollRange) {
            // The title is forced to one ellipsized line only at full collapse. Wrapping comes
            // back on the first change away from it.
            secondaryTitle.setSingleLine();
            secondaryTitle.setEllipsize(TextUtils.TruncateAt.END);
            // Increase basic title padding.
            secondaryTitleWidth = Math.max(mSecondaryTitleWidth - mCollapsedTitleWidthDecrement, 0);
            secondaryTitleHeight = mSecondaryTitleHeight;
        } else if (secondaryTitle.isSingleLine()) {
            secondaryTitle.setSingleLine(false);
            secondaryTitle.setMaxLines(MAX_LINE_NUM);
            secondaryTitle.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Set actual max presented secondary title & primary tile width.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)
                secondaryTitle.getLayoutParams();
        boolean heightChanged = false;
        boolean widthChanged = false;
        // Params are written back only when they differ, so layout is not asked for on every
        // frame.
        if (lp.height != secondaryTitleHeight) {
            lp.height = secondaryTitleHeight;
            heightChanged = true;
        }
        if (lp.width != secondaryTitleWidth) {
            lp.width = secondaryTitleWidth;
            widthChanged = true;
        }
        Log.d(TAG, "onCustomDependentViewChanged, height=" + lp.height
                + ", width=" + lp.width
                + ", widthChanged=" + widthChanged
                + ", heightChanged=" + heightChanged);

        if (heightChanged || widthChanged) {
            secondaryTitle.setLayoutParams(lp);
        }

        boolean isRtl = ViewCompat.getLayoutDirection(secondaryTitle)
                == ViewCompat.LAYOUT_DIRECTION_RTL;

        // Set secondary title view's moving distance in X.
        float translationXDelta = mTitleTotalTranslationRangeX * interpolation;
        secondaryTitle.setTranslationX(isRtl ? translationXDelta : -translationXDelta);

        // Set secondary title view's moving distance in Y.
        float translationY = mAppBarTotalScrollRange + offset;
        float visibleTranslationY = 0;
        if (Math.abs(offset) == mAppBarTotalScrollRange) {
            // Fully collapsed.
            visibleTranslationY = mMinSecondaryTitleTranslationY;
        } else {
            // Before clamping, this lands exactly titleViewHeight below the primary title's value.
            // With range 200, offset -100, toolbar 56, status bar 24, title height 50 and
            // secondary 30 it gives (100 + 56 - 24 + 20) / 2 = 76, against 26 for the primary
            // title.
            float secondaryTitleTranslationY = (translationY + mToolbarHeight - mStatusBarHeight + (titleViewHeight
                    - mMaxSecondaryTitleHeight)) / 2.0f;
            if (secondaryTitleTranslationY > mMinSecondaryTitleTranslationY) {
                visibleTranslationY = secondaryTitleTranslationY;
            } else {
                visibleTranslationY = mMinSecondaryTitleTranslationY;
            }
        }
        // The stretch spring matches the primary title's, so the two titles keep their spacing.
        if (offset == 0 && appBarLayoutBottom > mMaxAppBarLayoutBottom) {
            visibleTranslationY += TITLE_SPRING_FACTOR * (appBarLayoutBottom
                    - mMaxAppBarLayoutBottom);
        }

        secondaryTitle.setTranslationY(visibleTranslationY);

        // Fade secondary title in on expanding unless it stays shown when collapsed
        // on normal pages.
        if (mIsSearchPage || !mShowSecondaryTitleCollapsed) {
            // Below 0.5 the title is hidden. Above it, alpha climbs from 0 to 1, so 0.75 gives
            // 0.5. The alpha is set before the title is made visible again.
            if (interpolation < TITLE_VISIBILITY_THRESHOLD) {
                secondaryTitle.setVisibility(View.INVISIBLE);
            } else {
                float alpha = 2 * (interpolation - TITLE_VISIBILITY_THRESHOLD);
                secondaryTitle.setAlpha(alpha);
                secondaryTitle.setVisibility(View.VISIBLE);
            }
        } else {
            // When the title stays shown while collapsed on a normal page, its alpha is not
            // changed here.
            secondaryTitle.setVisibility(View.VISIBLE);
        }
        ViewCompat.postInvalidateOnAnimation(secondaryTitle);
        return true;
    }
}
