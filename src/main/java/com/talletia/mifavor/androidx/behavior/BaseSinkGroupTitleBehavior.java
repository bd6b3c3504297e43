/*
 * Converts the scroll position of the dependent AppBarLayout into a primary title font size and
 * height, then passes them to a subclass hook that does the moving. The constructor measures
 * everything once from resources and the two title texts: the font range, single-line or wrapped
 * title heights, the horizontal travel, and the collapsed vertical offsets. It then asks the
 * subclass for the vertical travel. If any resource check fails, setup stops early and the
 * vertical travel stays 0, so every later change is ignored.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.extres.R;
import com.talletia.mifavor.utils.SinkUtils;

/**
 * Base behavior that scales and moves a primary and a secondary title
 * according to the scroll offset of the dependent {@link AppBarLayout}.
 */
public abstract class BaseSinkGroupTitleBehavior extends BaseSinkTitleBehavior {

    protected static final boolean DEBUG = false;
    private static final String TAG = "BS#BGroupTitleBehavior";

    protected String mPrimaryTitleText;
    protected String mSecondaryTitleText;

    // The appBarLayout total scroll range
    protected int mAppBarTotalScrollRange = -1;
    protected int mToolbarHeight = 0;
    protected int mStatusBarHeight = 0;
    protected int mAppBarHeight = 0;

    // Dimension of primary title
    protected int mMinPrimaryTitleFontSize = 0;
    protected int mMaxPrimaryTitleFontSize = 0;
    protected int mMinPrimaryTitleHeight = 0;
    protected int mMaxPrimaryTitleHeight = 0;

    // Dimension of secondary title
    protected int mSecondaryTitleHeight = 0;
    protected int mMaxSecondaryTitleHeight = 0;

    // Translation range
    protected float mTitleTotalTranslationRangeY = 0f;
    protected float mTitleTotalTranslationRangeX = 0f;
    protected float mMinPrimaryTitleTranslationY = 0f;
    protected float mMinSecondaryTitleTranslationY = 0f;

    /**
     * Stays -1 until a positive total scroll range is first read; after that it equals that range
     * plus the toolbar height.
     */
    protected int mMaxAppBarLayoutBottom = -1;
    protected int mPrimaryTitleTextColor;
    protected int mPrimaryTitleSinkTextColor;
    protected int mPrimaryTitleWidth = 0;
    protected int mSecondaryTitleWidth = 0;

    public BaseSinkGroupTitleBehavior(Context context, boolean listLayout, boolean haveSecondTitle,
                                      boolean isLarge, String primaryTitleText, String secondaryTitleText) {
        super(0);
        mPrimaryTitleText = primaryTitleText;
        mSecondaryTitleText = secondaryTitleText;
        // The texts must be stored first, because setup measures them to decide whether they wrap.
        getCommonParameters(context, listLayout, haveSecondTitle, isLarge);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child,
                                          View dependency) {
        // A travel of 1px or less means setup stopped early or there is nothing to animate, so it
        // reports no change to the child.
        if (mTitleTotalTranslationRangeY <= 1f) return false;

        AppBarLayout appBarLayout = (AppBarLayout) dependency;
        // The range is read lazily and read again on each call while it is not positive, because
        // it can be 0 before layout.
        if (mAppBarTotalScrollRange <= 0) {
            mAppBarTotalScrollRange = appBarLayout.getTotalScrollRange();
            mMaxAppBarLayoutBottom = mAppBarTotalScrollRange + mToolbarHeight;
        }

        boolean validScrollRange = mAppBarTotalScrollRange > 0;
        if (validScrollRange) {
            int onDragTop = appBarLayout.getTop();
            // The top runs from -range when collapsed to 0 when expanded. For example, with range
            // 200 and top -50, progress is 150/200 = 0.75, and fonts of 20 and 32 give 20 + 12 *
            // 0.75 = 29.
            float scrollProgress = (float) (onDragTop + mAppBarTotalScrollRange) / mAppBarTotalScrollRange;
            int onDragBottom = appBarLayout.getBottom();
            float primaryFontSize = mMinPrimaryTitleFontSize
                    + ((mMaxPrimaryTitleFontSize - mMinPrimaryTitleFontSize) * scrollProgress);

            int primaryTitleHeight = SinkUtils.calculateTextHeight(primaryFontSize);
            // If the text is wider than the title view at this size, the height becomes
            // MAX_LINE_NUM lines plus PADDING_MAGIC.
            boolean displayAutoWrap = SinkUtils.calculateDesiredTextWidth(mPrimaryTitleText, primaryFontSize)
                    > mPrimaryTitleWidth;
            primaryTitleHeight = displayAutoWrap ? MAX_LINE_NUM * primaryTitleHeight + PADDING_MAGIC : primaryTitleHeight;

            return onCustomDependentViewChanged(parent, child, dependency, scrollProgress,
                    onDragTop, onDragBottom, primaryFontSize, primaryTitleHeight);
        }
        // Without a usable range, the subclass gets the collapsed state: progress 0, zero
        // positions, and the minimum font and height.
        return onCustomDependentViewChanged(parent, child, dependency, 0f, 0, 0,
                mMinPrimaryTitleFontSize, mMinPrimaryTitleHeight);
    }

    private void getCommonParameters(Context context, boolean listLayout, boolean haveSecondTitle, boolean isLarge) {
        Resources res = context.getResources();

        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        // A missing status bar dimension stops setup and leaves the vertical travel at 0.
        if (resourceId <= 0) {
            return;
        }
        mStatusBarHeight = res.getDimensionPixelSize(resourceId);
        mToolbarHeight = res.getDimensionPixelSize(R.dimen.mfvc_appbar_height);
        mAppBarHeight = res.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_expanded_height);
        // The expanded bar must be taller than the toolbar plus the status bar, or there is no
        // room for the title to sink.
        if (mAppBarHeight <= mToolbarHeight + mStatusBarHeight) {
            return;
        }

        mMinPrimaryTitleFontSize = res.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_font_size_dp);
        mMaxPrimaryTitleFontSize = res.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_primary_font_size_dp);
        int minSecondaryFontSize = res.getDimensionPixelSize(R.dimen.mfvc_secondary_font02_size_dp);
        // Rejects non-positive font sizes and an inverted range so the interpolation never runs
        // backwards.
        if (mMinPrimaryTitleFontSize <= 0 || mMaxPrimaryTitleFontSize <= 0
                || mMaxPrimaryTitleFontSize < mMinPrimaryTitleFontSize
                || minSecondaryFontSize <= 0) {
            return;
        }

        mMinPrimaryTitleHeight = SinkUtils.calculateTextHeight(mMinPrimaryTitleFontSize);
        mMaxPrimaryTitleHeight = SinkUtils.calculateTextHeight(mMaxPrimaryTitleFontSize);
        mPrimaryTitleWidth = SinkUtils.calculateTitleViewWidth(context);
        mSecondaryTitleWidth = mPrimaryTitleWidth;

        boolean displayAutoWrap = SinkUtils.calculateDesiredTextWidth(mPrimaryTitleText, mMaxPrimaryTitleFontSize)
                > mPrimaryTitleWidth;
        // Only the maximum height accounts for wrapping here; wrapping at sizes in between is
        // rechecked on each scroll.
        mMaxPrimaryTitleHeight = displayAutoWrap ? MAX_LINE_NUM * mMaxPrimaryTitleHeight + PADDING_MAGIC : mMaxPrimaryTitleHeight;

        mSecondaryTitleHeight = SinkUtils.calculateTextHeight(minSecondaryFontSize);
        mMaxSecondaryTitleHeight = mSecondaryTitleHeight;
        displayAutoWrap = SinkUtils.calculateDesiredTextWidth(mSecondaryTitleText, minSecondaryFontSize)
                > mSecondaryTitleWidth;
        // The secondary title has one font size, so its maximum height differs from its base
        // height only when it wraps.
        mMaxSecondaryTitleHeight = displayAutoWrap ? MAX_LINE_NUM * mMaxSecondaryTitleHeight + PADDING_MAGIC : mMaxSecondaryTitleHeight;

        // X-axis range = text's start padding - title layout's start padding
        // (mfvc_sink_expanded_title_padding)
        int displayPadd = 0;
        // Only a list layout that is not large uses the list icon-text padding; every other case
        // uses the extra-large padding.
        if (isLarge) {
            displayPadd = res.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        } else if (listLayout) {
            displayPadd = res.getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
        } else {
            displayPadd = res.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        }
        mTitleTotalTranslationRangeX = displayPadd
                - res.getDimensionPixelSize(R.dimen.mfvc_sink_expanded_title_padding);

        // These lines center the title block in the toolbar. With a 56 toolbar, a 20 primary and a
        // 16 secondary, the offset is (56-20-16)/2 = 10; without a secondary, or when large, it is
        // (56-20)/2 = 18.
        if (isLarge) {
            mMinPrimaryTitleTranslationY =
                    (float) (mToolbarHeight - mMinPrimaryTitleHeight) / 2;
        } else if (haveSecondTitle){
            mMinPrimaryTitleTranslationY =
                    (float) (mToolbarHeight - mMinPrimaryTitleHeight - mSecondaryTitleHeight) / 2;
        } else {
            mMinPrimaryTitleTranslationY =
                    (float) (mToolbarHeight - mMinPrimaryTitleHeight) / 2;
        }

        // This equals the two-title primary offset plus the primary height, so the secondary sits
        // right under the primary: (56+20-16)/2 = 30 = 10 + 20.
        mMinSecondaryTitleTranslationY = ((float) mToolbarHeight
                + mMinPrimaryTitleHeight - mSecondaryTitleHeight) / 2;

        // This is evaluated after every dimension above is set, so the subclass can use them; a
        // result of 1 or less disables the behavior.
        mTitleTotalTranslationRangeY = getTitleTotalTranslationRangeY();
        mPrimaryTitleTextColor = res.getColor(R.color.mfv_common_acb_txt);
        mPrimaryTitleSinkTextColor = res.getColor(R.color.mfv_common_acb_sink_txt);
    }

    /**
     * Receives progress from 0 to 1, the raw top and bottom of the bar, the font size in px, and a
     * height that includes wrapping; its result is returned to CoordinatorLayout.
     */
    protected abstract boolean onCustomDependentViewChanged(CoordinatorLayout parent,
            View child, View dependency, float scrollProgress, int appbarTop,
            int appbarBottom, float primaryFontSize, int primaryTitleHeight);

    protected abstract float getTitleTotalTranslationRangeY();
}
