/*
 * Moves and resizes a primary title TextView as the AppBarLayout it depends on scrolls. Each
 * change arrives with an interpolation, an offset, the app bar bottom and a title view height, and
 * the code turns these into the title's line mode, text appearance, font size, layout size, X and
 * Y translation, and visibility or alpha. Its vertical range leaves room for the secondary title's
 * height, so this title sits above the one driven by SecondaryGroupTitleBehavior. A title colour
 * set through setPrimaryTitleTextColor is applied again after each appearance change.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.talletia.extres.R;

/**
 * Expanded group & category title behavior to control the title move position and scale.
 */
public class PrimaryGroupTitleBehavior extends BaseSinkGroupTitleBehavior {
    private static final String TAG = "BS#PGroupTitleBehavior";
    private static final boolean DEBUG = false;

    private boolean mShowPrimaryTitleCollapsed;
    private boolean mIsSearchPage;

    public PrimaryGroupTitleBehavior(Context context, boolean showListIconPadding,
                                     boolean showPrimaryTitleCollapsed,
                                     boolean showSecondaryTitleCollapsed,
                                     boolean isSearchPage, String primaryTitleText,
                                     String secondaryTitleText) {
        super(context, showListIconPadding, showSecondaryTitleCollapsed,
                isSearchPage, primaryTitleText, secondaryTitleText);
        mShowPrimaryTitleCollapsed = showPrimaryTitleCollapsed;
        mIsSearchPage = isSearchPage;
    }

    @Override
    protected float getTitleTotalTranslationRangeY() {
        // The range is half the space left in the expanded bar below the status bar once both
        // titles are taken out, measured from the collapsed position. For example, app bar 300,
        // status bar 60, primary 80 and secondary 40 give (300 - 60 - 80 - 40) / 2 = 60; with a
        // minimum translation of 20 the range is 40.
        return ((float) mAppBarHeight - mStatusBarHeight - mMaxPrimaryTitleHeight
                - mMaxSecondaryTitleHeight) / 2.0f - mMinPrimaryTitleTranslationY;
    }

    @Override
    protected boolean onCustomDependentViewChanged(CoordinatorLayout parent, View child,
                                                   View dependency, float interpolation,
                                                   int offset, int appBarLayoutBottom,
                                                   float primaryTitleFontSize,
                                                   int titleViewHeight) {
        TextView primaryTitle = (TextView) child;
        // The width is clamped at 0 because -1 and -2 in layout params mean MATCH_PARENT and
        // WRAP_CONTENT. A decrement larger than the width would otherwise turn into one of those.
        int primaryTitleWidth = mPrimaryTitleWidth;
        // Expand state or delay collapsed when primary title only 1 line.
        if (mAppBarTotalScrollRange == Math.abs(offset)) {
            primaryTitle.setSingleLine();
            primaryTitle.setEllipsize(TextUtils.TruncateAt.END);
            // Increase basic title padding.
            primaryTitleWidth = Math.max(mPrimaryTitleWidth - mCollapsedTitleWidthDecrement, 0);
        } else if (primaryTitle.isSingleLine()) {
            // Wrapping to MAX_LINE_NUM lines comes back as soon as the bar leaves full collapse.
            // The isSingleLine check limits this to the first change after collapsing.
            primaryTitle.setSingleLine(false);
            primaryTitle.setMaxLines(MAX_LINE_NUM);
            primaryTitle.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Set color of ACB txt.
        if (Math.abs(offset) == mAppBarTotalScrollRange) {
            // The custom colour is set after setTextAppearance because the style can replace the
            // text colour. The style is switched only at the two ends, full collapse and offset 0;
            // in between, the last style stays in place.
            primaryTitle.setTextAppearance(R.style.mfvc_appbar_primary_font);
            if (mDefineTitleTextColor != 0) {
                primaryTitle.setTextColor(mDefineTitleTextColor);
            }
        } else {
            if (offset == 0) {
                primaryTitle.setTextAppearance(R.style.mfvc_appbar_sink_primary_font);
                if (mDefineTitleTextColor != 0) {
                    primaryTitle.setTextColor(mDefineTitleTextColor);
                }
            }
        }

        // Calculate primary title fontSize.
        primaryTitleFontSize = mMinPrimaryTitleFontSize + ((mMaxPrimaryTitleFontSize
                - mMinPrimaryTitleFontSize) * interpolation);
        // The size is set after the appearance, so this linear value wins over any size in the
        // style. For example, min 40, max 60 and interpolation 0.5 give 50 px.
        primaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryTitleFontSize);

        // Set actual max presented secondary title & primary tile width.
        CoordinatorLayout.LayoutParams underlappingParams =
                (CoordinatorLayout.LayoutParams) primaryTitle.getLayoutParams();
        // Layout params are written back only when a size really differs. This keeps
        // setLayoutParams, and the layout pass it asks for, off most scroll frames.
        boolean widthChanged = false;
        boolean heightChanged = false;
        if (underlappingParams.height != titleViewHeight) {
            underlappingParams.height = titleViewHeight;
            heightChanged = true;
        }
        if (underlappingParams.width != primaryTitleWidth) {
            underlappingParams.width = primaryTitleWidth;
            widthChanged = true;
        }
        Log.d(TAG, "onCustomDependentViewChanged, height=" + underlappingParams.height
                + ", width=" + underlappingParams.width
                + ", widthChanged=" + widthChanged
                + ", heightChanged=" + heightChanged
                + ", fontSize=" + primaryTitleFontSize);

        if (heightChanged || widthChanged) {
            primaryTitle.setLayoutParams(underlappingParams);
        }

        // Set layout params end with settings for header view.
        boolean isRtl = ViewCompat.getLayoutDirection(primaryTitle)
                == ViewCompat.LAYOUT_DIRECTION_RTL;

        // Set primary title view's moving distance in X.
        float translationXDelta = mTitleTotalTranslationRangeX * interpolation;
        // The shift goes left in LTR and right in RTL, in proportion to interpolation. For
        // example, a range of 24 at 0.5 gives -12 in LTR and +12 in RTL.
        primaryTitle.setTranslationX(isRtl ? translationXDelta : -translationXDelta);

        // Set primary title view's moving from top to bottom in Y.
        float translationY = mAppBarTotalScrollRange + offset;
        float visibleTranslationY;
        if (Math.abs(offset) == mAppBarTotalScrollRange) {
            // Fully collapsed.
            visibleTranslationY = mMinPrimaryTitleTranslationY;
        } else {
            // The title is centred in the space that is still visible, less both title heights.
            // For example, scroll range 200 at offset -100 leaves 100; with toolbar 56, status bar
            // 24, title height 50 and secondary 30 this gives (100 + 56 - 24 - 80) / 2 = 26. The
            // result never goes below the collapsed minimum.
            float primaryTitleTranslationY = (translationY + mToolbarHeight - mStatusBarHeight
                    - (titleViewHeight + mMaxSecondaryTitleHeight)) / 2.0f;
            if (primaryTitleTranslationY > mMinPrimaryTitleTranslationY) {
                visibleTranslationY = primaryTitleTranslationY;
            } else {
                visibleTranslationY = mMinPrimaryTitleTranslationY;
            }
        }

        // When the bar is stretched past its largest bottom at offset 0, the title follows a fifth
        // of the stretch. For example, 50 px extra moves it 10 px.
        if (offset == 0 && appBarLayoutBottom > mMaxAppBarLayoutBottom) {
            visibleTranslationY += TITLE_SPRING_FACTOR * (appBarLayoutBottom
                    - mMaxAppBarLayoutBottom);
        }
        primaryTitle.setTranslationY(visibleTranslationY);

        // On search pages the alpha stays 0 below 0.2 and then jumps to the interpolation itself.
        if (mIsSearchPage) {
            // Delay collapsed for shrink alpha change at search page.
            primaryTitle.setAlpha(interpolation < SEARCH_TITLE_ALPHA_THRESHOLD ? 0 : interpolation);
        } else {
            // Hide primary title when fully collapsed at normal pages.
            if (!mShowPrimaryTitleCollapsed) {
                // Visibility is left untouched when the title should stay shown while collapsed.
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
}
