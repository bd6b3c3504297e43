package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.extres.R;
import com.talletia.mifavor.utils.SinkUtils;

/**
 * Expanded group & category title behavior to control the title move position and scale.
 */
public class BaseSinkSingleTitleBehavior extends BaseSinkTitleBehavior {
    private static final boolean DEBUG = false;
    private static final String TAG = "BS#SingleTitleBehavior";

    /**
     * Stays -1 until the first dependency change with a positive scroll range, so the range is
     * read lazily once the app bar has been laid out.
     */
    private int mAppBarTotalScrollRange = -1;
    private int mToolbarHeight = 0;
    private int mStatusBarHeight = 0;
    private int mAppBarHeight = 0;
    // Minimum expanded primary title font size.
    private int mMinPrimaryTitleFontSize = 0;
    // Maximum expanded primary title font size.
    private int mMaxPrimaryTitleFontSize = 0;
    // Minimum expanded primary title height.
    private int mMinPrimaryTitleHeight = 0;
    private int mMaxPrimaryTitleHeight = 0;
    // Primary title total translation range in Y.
    private float mTitleTotalTranslationRangeY = 0;
    // Primary title total translation range in X.
    private float mTitleTotalTranslationRangeX = 0;
    // Minimum primary title translation in Y.
    private float mMinPrimaryTitleTranslationY = 0;
    /**
     * Toolbar height plus total scroll range; an app bar bottom beyond this while fully expanded
     * means it is being overscrolled.
     */
    private int mMaxAppBarLayoutBottom = -1;
    private String mPrimaryTitleText;
    // Expanded primary title width.
    private int mPrimaryTitleWidth = 0;

    private boolean mShowPrimaryTitleCollapsed;
    private boolean mIsSearchPage;
    private int mPrimaryTitleTextColor;
    private int mPrimaryTitleSinkTextColor;

    /**
     * Every measurement is derived here once from resources and the title text, so later resource
     * or text changes are not picked up.
     */
    public BaseSinkSingleTitleBehavior(Context context, boolean showListIconPadding, boolean showPrimaryTitleCollapsed, boolean isSearchPage, String primaryTitleText) {
        super(0);
        mPrimaryTitleText = primaryTitleText;
        mShowPrimaryTitleCollapsed = showPrimaryTitleCollapsed;
        mIsSearchPage = isSearchPage;
        getCommonParameters(context, showListIconPadding);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // A range of at most one pixel means setup returned early or the expanded bar leaves no
        // room to move, so the title is left alone and no change is reported.
        if (mTitleTotalTranslationRangeY <= COMPARE_THRESHOLD) {
            return false;
        }

        final AppBarLayout appBarLayout = (AppBarLayout) dependency;
        // Re-read on each call until positive, because the range is zero before the app bar has
        // children that can scroll.
        if (mAppBarTotalScrollRange <= 0) {
            mAppBarTotalScrollRange = appBarLayout.getTotalScrollRange();
            mMaxAppBarLayoutBottom = mToolbarHeight + mAppBarTotalScrollRange;
        }

        // With no scroll range the interpolation is fixed at 0, which keeps the title in its
        // collapsed size and position.
        boolean hasScrollableChildren = mAppBarTotalScrollRange > 0;
        if (!hasScrollableChildren) {
            View scrollableHeader = appBarLayout.getChildAt(0);
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) scrollableHeader.getLayoutParams();
            int measuredHeight = scrollableHeader.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
            final int flags = layoutParams.getScrollFlags();
            boolean fitsSystemWindows = ViewCompat.getFitsSystemWindows(scrollableHeader);

            if ((flags & AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) != 0) {
                // We enter exit until collapsed, so we subtract the
                // set minimum height
                measuredHeight -= ViewCompat.getMinimumHeight(scrollableHeader);
            }
        }

        // The app bar top runs from 0 when fully expanded to minus the scroll range when fully
        // collapsed.
        int offset = appBarLayout.getTop();

        // 1. Calculate interpolation value, 0 <= interpolation <= 1.
        final float interpolation = hasScrollableChildren
                ? (float) (mAppBarTotalScrollRange + offset) / mAppBarTotalScrollRange
                : 0;

        // 2. Set primary title font size.
        TextView primaryTitle = (TextView) child;
        // Uses the expanded width unless the bar is fully collapsed, where the width is reduced by
        // the collapsed decrement and clamped at 0.
        int primaryTitleWidth = mPrimaryTitleWidth;
        // Expanded state or delay collapsed when primary title only 1 line.
        if (mAppBarTotalScrollRange == Math.abs(offset)) {
            // Fully collapsed: one line with an ellipsis.
            primaryTitle.setSingleLine();
            primaryTitle.setEllipsize(TextUtils.TruncateAt.END);
            // Decrease primary title view's width.
            primaryTitleWidth = Math.max(mPrimaryTitleWidth - mCollapsedTitleWidthDecrement, 0);
        } else if (mAppBarTotalScrollRange > Math.abs(offset) && primaryTitle.isSingleLine()) {
            // Turns back to at most two lines only when leaving the collapsed state, so the line
            // settings are not reset on every scroll step.
            primaryTitle.setSingleLine(false);
            primaryTitle.setMaxLines(MAX_LINE_NUM);
            primaryTitle.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Set primary title views text color.
        if (Math.abs(offset) == mAppBarTotalScrollRange) {
            // Collapsed and fully expanded each get their own text appearance, and a custom title
            // color is applied after it because the appearance would otherwise overwrite it.
            primaryTitle.setTextAppearance(R.style.mfvc_appbar_primary_font);
            if (mDefineTitleTextColor != 0) {
                primaryTitle.setTextColor(mDefineTitleTextColor);
            }
        } else {
            // Between the two ends the appearance is left unchanged, so the last end state reached
            // decides the color.
            if (offset == 0) {
                primaryTitle.setTextAppearance(R.style.mfvc_appbar_sink_primary_font);
                if (mDefineTitleTextColor != 0) {
                    primaryTitle.setTextColor(mDefineTitleTextColor);
                }
            }
        }

        // Linear interpolation from the collapsed to the expanded size, e.g. 20 px and 30 px at
        // interpolation 0.5 give 25 px.
        float primaryTitleFontSize = mMinPrimaryTitleFontSize + ((mMaxPrimaryTitleFontSize - mMinPrimaryTitleFontSize) * interpolation);
        primaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryTitleFontSize);

        // 3. Set primary title view's height.
        int msgPadding = 0;
        int titleViewHeight = SinkUtils.calculateTextHeight(primaryTitleFontSize);
        float textW = SinkUtils.calculateDesiredTextWidth(mPrimaryTitleText, primaryTitleFontSize);
        // Compared against the expanded width, so text that would wrap gets two lines of height
        // plus padding even while the view is narrowed.
        if (textW > mPrimaryTitleWidth) {
            titleViewHeight = PADDING_MAGIC + (MAX_LINE_NUM * titleViewHeight) + msgPadding;
        }
        CoordinatorLayout.LayoutParams underlappingParams = (CoordinatorLayout.LayoutParams) primaryTitle.getLayoutParams();
        boolean requestLayout = false;
        // Layout params are written only when a value changes, so a layout is requested only when
        // needed.
        if (underlappingParams.height != titleViewHeight) {
            underlappingParams.height = titleViewHeight;
            requestLayout = true;
        }

        // 4. Set primary title view's width.
        if (underlappingParams.width != primaryTitleWidth) {
            underlappingParams.width = primaryTitleWidth;
            requestLayout = true;
        }

        if (requestLayout) {
            primaryTitle.setLayoutParams(underlappingParams);
            // May be no need to invalidate.
            primaryTitle.invalidate();
        }

        boolean isRtl = ViewCompat.getLayoutDirection(primaryTitle)
                == ViewCompat.LAYOUT_DIRECTION_RTL;

        // 5. Set primary title view's moving distance in X.
        float translationXDelta = mTitleTotalTranslationRangeX * interpolation;
        // Moves toward the start edge as the bar expands, which is negative X in LTR and positive
        // X in RTL.
        primaryTitle.setTranslationX(isRtl ? translationXDelta : -translationXDelta);

        // 6. Set primary title view's moving distance in Y.
        float translationY = mTitleTotalTranslationRangeY * interpolation + mMinPrimaryTitleTranslationY;
        int appBarLayoutBottom = appBarLayout.getBottom();
        // While fully expanded and overscrolled, the title follows a fifth of the extra drag, e.g.
        // 50 px of overscroll moves it 10 px more.
        if (offset == 0 && appBarLayoutBottom > mMaxAppBarLayoutBottom) {
            // Spring effect.
            translationY += TITLE_SPRING_FACTOR * (appBarLayoutBottom - mMaxAppBarLayoutBottom);
        }

        primaryTitle.setTranslationY(translationY);

        // 7. Set primary title visibility.
        if (mIsSearchPage) {
            // Delay collapsed for shrink alpha change at search page.
            primaryTitle.setAlpha(interpolation < SEARCH_TITLE_ALPHA_THRESHOLD ? 0 : interpolation);
        } else {
            // When the title may stay visible while collapsed, its visibility is never changed
            // here.
            if (!mShowPrimaryTitleCollapsed) {
                if (Math.abs(offset) == mAppBarTotalScrollRange) {
                    primaryTitle.setVisibility(View.INVISIBLE);
                } else {
                    primaryTitle.setVisibility(View.VISIBLE);
                }
            }
        }

        ViewCompat.postInvalidateOnAnimation(primaryTitle);

        return true;
    }

    /**
     * Any early return leaves the Y range at 0, which turns the behavior into a no-op.
     */
    private void getCommonParameters(Context context, boolean showListIconPadding) {
        Resources r = context.getResources();

        // The status bar height comes from the framework "android" package; without it nothing
        // else is computed.
        int statusBarHeightId = r.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId <= 0) {
            return;
        }

        mStatusBarHeight = r.getDimensionPixelSize(statusBarHeightId);
        mToolbarHeight = r.getDimensionPixelSize(R.dimen.mfvc_appbar_height);
        mAppBarHeight = r.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_expanded_height);

        // Expanded app bar must be taller than toolbar plus status bar.
        if (mAppBarHeight <= mToolbarHeight + mStatusBarHeight) {
            return;
        }

        /* Do calculation to get below parameters which are depend on the max layout width. */
        // 1. Primary title font size.
        mMinPrimaryTitleFontSize = r.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_font_size_dp);
        mMaxPrimaryTitleFontSize = r.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_primary_font_size_dp);

        // 2. Primary title view height.
        if (mMinPrimaryTitleFontSize <= 0
                || mMaxPrimaryTitleFontSize <= 0
                || mMaxPrimaryTitleFontSize < mMinPrimaryTitleFontSize) {
            return;
        }

        mMinPrimaryTitleHeight = SinkUtils.calculateTextHeight(mMinPrimaryTitleFontSize);
        mMaxPrimaryTitleHeight = SinkUtils.calculateTextHeight(mMaxPrimaryTitleFontSize);

        // Calculate primary title view's width.
        float textW = SinkUtils.calculateDesiredTextWidth(mPrimaryTitleText, mMaxPrimaryTitleFontSize);
        mPrimaryTitleWidth = SinkUtils.calculateTitleViewWidth(context);
        // Text wider than the view at the expanded size takes two lines, so the maximum height
        // covers two lines plus padding.
        if (textW > mPrimaryTitleWidth) {
            int badgePadding = 0;
            mMaxPrimaryTitleHeight = PADDING_MAGIC
                    + (MAX_LINE_NUM * mMaxPrimaryTitleHeight) + badgePadding;
        }

        /* Begin set translation values. */
        // 1. Set title view's translation range for primary title view in x.
        float titleViewPaddingStart;
        if ((mIsSearchPage)) {
            titleViewPaddingStart = r.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        } else {
            // Pages with list icons use the list icon padding.
            titleViewPaddingStart = showListIconPadding
                    ? r.getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding)
                    : r.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        }

        // Reduce padding difference between app bar layout and title view.
        titleViewPaddingStart -= r.getDimensionPixelSize(R.dimen.mfvc_sink_expanded_title_padding);
        // The horizontal distance equals the list start padding minus the expanded title padding.
        mTitleTotalTranslationRangeX = titleViewPaddingStart;

        // Centers the collapsed title inside the toolbar.
        mMinPrimaryTitleTranslationY = ((float) mToolbarHeight - mMinPrimaryTitleHeight) / 2.0f;
        // Distance from the collapsed center to the center of the expanded area below the status
        // bar.
        mTitleTotalTranslationRangeY = ((float) mAppBarHeight - mStatusBarHeight - mMaxPrimaryTitleHeight) / 2.0f
                - mMinPrimaryTitleTranslationY;
        mPrimaryTitleTextColor = r.getColor(R.color.mfv_common_acb_txt);
        mPrimaryTitleSinkTextColor = r.getColor(R.color.mfv_common_acb_sink_txt);
    }
}
