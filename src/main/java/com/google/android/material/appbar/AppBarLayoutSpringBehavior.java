/*
 * Stretches an AppBarLayout past its fully expanded height when the user keeps pulling down at the
 * top of the scrolling content, then shrinks it back. Nested-scroll callbacks feed each delta into
 * setHeaderTopBottomOffsetInternal, which reduces the stretch, grows it, or falls through to the
 * standard offset logic. The stretch is kept in mOffsetSpring and applied as a layout height of
 * mPreHeadHeight plus that value, and growth is ignored until onMeasureChild has recorded
 * mPreHeadHeight. When a nested scroll stops, the bar snaps to a child edge and a ValueAnimator
 * returns the stretch to zero. doFlingAnimation drives a separate pair of height animators that
 * grow the bar and then settle it.
 */
package com.google.android.material.appbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.SpringAnimationCommon;

/**
 * Offsets follow the AppBarLayout convention: 0 when fully expanded, down to minus the total
 * scroll range when collapsed. A positive requested offset means a pull past the expanded
 * position, which this class turns into extra height.
 */
public class AppBarLayoutSpringBehavior extends AppBarLayout.Behavior {
    private static final String TAG = "BSZ#AppBarLySpringBehavior";
    /**
     * Curve for the fling-driven height growth in doFlingAnimation.
     */
    PathInterpolator pathInterpolator = new PathInterpolator(0.33F, 0F, 0F, 1F);
    /**
     * Curve shared by the stretch recovery, the offset snapping and the settle-back after a fling.
     */
    PathInterpolator pathInterpolator2 = new PathInterpolator(0.33F, 0F, 0.2F, 1F);
    private Context mContext;
    /**
     * Extra height in pixels currently added on top of mPreHeadHeight; 0 means not stretched.
     * After construction only setAppBarLayoutHeight changes it.
     */
    private int mOffsetSpring;
    /**
     * Natural expanded height, summed from the children on the first measure where the bar already
     * has a non-zero height. It is never updated afterwards, so stretched heights do not feed back
     * into it.
     */
    private int mPreHeadHeight;

    private ValueAnimator mSpringRecoverAnimator;
    /**
     * Set when a release starts the recovery animator and cleared at each nested-scroll start;
     * onNestedPreScroll reads it.
     */
    private boolean mSpringRecoverAnimatorStarted = false;
    private ValueAnimator mOffsetAnimator;

    /**
     * True when the content itself consumed part of a downward pull, meaning the gesture began
     * below the content's top. While set, leftover pull does not stretch the bar. Cleared in
     * onStopNestedScroll.
     */
    private boolean mFirstDownScroll;

    private SpringAnimation mSpringAnimation;

    /**
     * When false, onStartNestedScroll declines every nested scroll, though the base start logic
     * and the animator cancelling still run first.
     */
    private boolean mAcceptNestedScroll = true;
    /**
     * Last non-zero pre-scroll dy of the current nested scroll; reset to 0 at each start.
     */
    private int mLastNestedScrollDy = 0;

    /**
     * Compile-time switch. Because it is true, every offset change goes through
     * setHeaderTopBottomOffsetInternal, and a stop triggers snapping plus recovery.
     */
    private static final boolean CUSTOM_SNAP = true;

    /**
     * Set when a pre-scroll reverses from a positive dy to a negative one. onNestedScroll uses it
     * to decide whether leftover downward pull is held back.
     */
    private boolean mAppBarLyVibrateFlag = false;

    /**
     * Track whether the current touch gesture on the bar moved and whether it ended with
     * ACTION_UP, so ACTION_CANCEL can recognise an interrupted drag.
     */
    private boolean mUpEventReceived = false;
    private boolean mMoveEventReceived = false;

    private static final boolean DEBUG = false;

    /**
     * Input type (touch or non-touch) of the most recent onStartNestedScroll, compared in
     * onStopNestedScroll.
     */
    private int mLastStartedType;

    /**
     * Captured in onStartNestedScroll and used by doFlingAnimation and its animators, so they stay
     * null until a nested scroll has started.
     */
    private CoordinatorLayout mParent;
    private AppBarLayout mChild;

    /**
     * Fling-driven height growth and the settle-back that follows it. Each sets itself to null on
     * the frame that reaches its end height.
     */
    private ValueAnimator mFlingAnim;
    private ValueAnimator mCustomSpringAnim;

    private Interpolator mPhysicInterpolator;

    private final static int SPRING_ANIMATION_DURATION = 250;

    /**
     * ViewCompat.TYPE_TOUCH is 0, so this is -1, a type distinct from both real nested-scroll
     * types. It marks offset changes made through the untyped setHeaderTopBottomOffset, such as
     * scroll() during pre-scroll or the snap animator.
     */
    private static final int TYPE_DEFAULT = ViewCompat.TYPE_TOUCH - 1;

    /**
     * Programmatic constructor. It skips the base constructor that takes attributes and is the
     * only one that calls initOverScroller.
     */
    public AppBarLayoutSpringBehavior(Context context) {
        mPhysicInterpolator = null;
        mOffsetSpring = 0;
        mPreHeadHeight = 0;
        mSpringRecoverAnimator = null;
        mSpringRecoverAnimatorStarted = false;
        mOffsetAnimator = null;
        mFirstDownScroll = false;
        mAcceptNestedScroll = true;
        mLastNestedScrollDy = 0;
        mAppBarLyVibrateFlag = false;
        mUpEventReceived = false;
        mMoveEventReceived = false;
        mParent = null;
        mChild = null;
        mFlingAnim = null;
        mCustomSpringAnim = null;
        mContext = context;
        initOverScroller(context);
    }

    /**
     * Constructor CoordinatorLayout uses when the behavior is named in a layout attribute; it does
     * not set up the scroller.
     */
    public AppBarLayoutSpringBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPhysicInterpolator = null;
        mOffsetSpring = 0;
        mPreHeadHeight = 0;
        mSpringRecoverAnimator = null;
        mSpringRecoverAnimatorStarted = false;
        mOffsetAnimator = null;
        mFirstDownScroll = false;
        mAcceptNestedScroll = true;
        mLastNestedScrollDy = 0;
        mAppBarLyVibrateFlag = false;
        mUpEventReceived = false;
        mMoveEventReceived = false;
        mParent = null;
        mChild = null;
        mFlingAnim = null;
        mCustomSpringAnim = null;
        mContext = context;
    }

    /**
     * Records parent and child for the fling animators. Once the base class accepts the scroll, it
     * cancels any snap animation and any running recovery, so a new gesture takes over from the
     * current motion. Direction and reversal tracking are reset for each scroll. The
     * mAcceptNestedScroll check comes after these side effects, so a declined scroll still stops
     * running animations.
     */
    public boolean onStartNestedScroll(CoordinatorLayout parent, final AppBarLayout child, View directTargetChild,
            View target, int nestedScrollAxes, int type)
    {
        mParent = parent;
        mChild = child;
        boolean started = super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
        mLastStartedType = type;
        mSpringRecoverAnimatorStarted = false;
        if (started && mOffsetAnimator != null)
        {
            mOffsetAnimator.cancel();
        }
        if (started && mSpringRecoverAnimator != null && mSpringRecoverAnimator.isRunning()) {
            mSpringRecoverAnimator.cancel();
        }
        mAppBarLyVibrateFlag = false;
        mLastNestedScrollDy = 0;
        started = (started && mAcceptNestedScroll);

        return started;
    }

    /**
     * Handles the part of each delta the bar may take before the content scrolls. Pulling down (dy
     * < 0) lets the bar move from fully collapsed up to the down pre-scroll range; pushing up (dy
     * > 0) lets it collapse by the up pre-scroll range. The inherited scroll() applies the delta
     * through setHeaderTopBottomOffset, which this class overrides, so a stretched bar shrinks
     * before it starts to collapse.
     */
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy,
            int[] consumed, int type)
    {
        // A zero delta moves nothing but still refreshes the lifted state.
        if (dy == 0)
        {
            if (abl.isLiftOnScroll()) {
                abl.setLiftedState(abl.shouldLift(target));
            }
            return;
        }
        int min;
        int max;
        if (dy < 0)
        {
            min = -abl.getTotalScrollRange();
            max = min + abl.getDownNestedPreScrollRange();
        } else {
            min = -abl.getUpNestedPreScrollRange();
            max = 0;
        }
        mAppBarLyVibrateFlag = false;

        // Marks a reversal: the previous delta was upward (positive) and this one is downward.
        if (mLastNestedScrollDy > 0 && dy < 0)
        {
            mAppBarLyVibrateFlag = true;
        }
        mLastNestedScrollDy = dy;

        // An empty range leaves the whole delta to the content; for example, a down pre-scroll
        // range of 0 makes min equal max.
        if (min != max)
        {
            if (dy > 0 && mOffsetSpring > 0)
            {

                int abHeight = abl.getHeight();
                int preHeight = mPreHeadHeight;

                if (abHeight > preHeight)
                {
                    if (!mSpringRecoverAnimatorStarted)
                    {
                        if (target instanceof NestedScrollView)
                        {
                        }
                    }
                }
            }
            // The consumed value is whatever setHeaderTopBottomOffsetInternal returns through the
            // override.
            consumed[1] = scroll(coordinatorLayout, abl, dy, min, max);
        }

        if (abl.isLiftOnScroll()) {
            abl.setLiftedState(abl.shouldLift(target));
        }
    }

    /**
     * Receives the distance the content could not use. Only a leftover downward pull (dyUnconsumed
     * < 0) is handled here, by pushing the bar toward a positive offset and so toward a stretch. A
     * positive leftover is dropped, and the base class only sees calls with no leftover.
     */
    public void onNestedScroll(
        CoordinatorLayout coordinatorLayout,
        AppBarLayout child,
        View target,
        int dxConsumed,
        int dyConsumed,
        int dxUnconsumed,
        int dyUnconsumed,
        int type,
        int[] consumed)
    {
        if (dyUnconsumed < 0)
        {
            int currentScroll;
            int min,max;
            // If the content consumed some downward pull in this same call and the bar is not
            // stretched, the gesture started with the content scrolled, so stretching stays off
            // until this nested scroll stops.
            if (dyConsumed < 0 && mOffsetSpring <= 0)
            {
                mFirstDownScroll = true;
            }
            if (!mFirstDownScroll)
            {
                currentScroll = child.getTop();
                max = 0;
                min =  -child.getDownNestedScrollRange();
                // Holds back stretching when the content is not a NestedScrollView, the bar's top
                // is at or past the full scroll range (collapsed), and the last pre-scroll
                // reversed direction.
                boolean enableSnap = (!(target instanceof NestedScrollView)
                    && Math.abs(currentScroll) >= child.getTotalScrollRange() && mAppBarLyVibrateFlag);

                if (CUSTOM_SNAP && !enableSnap)
                {
                    // min (minus the down range) is passed as minOffset and 0 is passed as
                    // maxOffset. The new offset is the current offset minus the unconsumed
                    // (negative) dy, so the request points downward.
                    consumed[1] = setHeaderTopBottomOffsetInternal(coordinatorLayout, child,
                            getTopBottomOffsetForScrollingSibling() - dyUnconsumed, min, max, type);
                }
            }
        }
        if (dyUnconsumed == 0)
        {
            super.onNestedScroll(coordinatorLayout, child, target,
                dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        }
    }

    /**
     * After the base stop handling, snaps to the nearer child edge and starts recovering any
     * stretch.
     */
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, final AppBarLayout child, View target, int type)
    {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);

        if (CUSTOM_SNAP)
        {
            // Skipped only when the last start was non-touch and this stop is for touch input.
            if (mLastStartedType == ViewCompat.TYPE_TOUCH || type == ViewCompat.TYPE_NON_TOUCH) {
                this.snapToChildIfNeeded(coordinatorLayout, child);
                this.checkShouldSpringRecover(coordinatorLayout, child);
            }

            // Reset here so the next gesture may stretch again.
            if (mFirstDownScroll)
            {
                mFirstDownScroll = false;
            }
        }
    }

    /**
     * Base fling handling, followed by the same child snapping used after nested scrolls.
     */
    void onFlingFinished(CoordinatorLayout parent, final AppBarLayout layout)
    {
        super.onFlingFinished(parent, layout);
        this.snapToChildIfNeeded(parent, layout);
    }

    public boolean onMeasureChild(CoordinatorLayout parent, AppBarLayout child, int parentWidthMeasureSpec,
        int widthUsed, int parentHeightMeasureSpec, int heightUsed)
    {
        boolean measured = super
                .onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        // The height check waits for a first layout. The value is captured once, from the
        // children's measured heights, so later stretching, which changes only the bar's own
        // layout height, leaves it alone.
        if (mPreHeadHeight == 0 && child.getHeight() != 0)
        {
            mPreHeadHeight = getHeaderExpandedHeight(child);
        }
        return measured;
    }

    /**
     * Offset changes from the base class, such as scroll() and the three-argument setter, arrive
     * here. With CUSTOM_SNAP true they are tagged TYPE_DEFAULT.
     */
    int setHeaderTopBottomOffset(CoordinatorLayout coordinatorLayout, AppBarLayout abl, int newOffset, int minOffset,
        int maxOffset)
    {
        if (CUSTOM_SNAP)
        {
            return setHeaderTopBottomOffsetInternal(coordinatorLayout, abl, newOffset, minOffset, maxOffset, TYPE_DEFAULT);
        }
        else
        {
            return super.setHeaderTopBottomOffset(coordinatorLayout, abl, newOffset, minOffset, maxOffset);
        }
    }

    /**
     * Sums each child's measured height plus its vertical margins. For example, children of 56 and
     * 48 px, with an 8 px bottom margin on the first, give 112.
     */
    private int getHeaderExpandedHeight(AppBarLayout layout)
    {
        int height = 0;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View header = layout.getChildAt(i);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) header.getLayoutParams();
            height += header.getMeasuredHeight() + params.topMargin + params.bottomMargin;
        }
        return height;
    }

    /**
     * Animates the stretch from its current value down to 0 over 375 ms, resizing the bar on each
     * frame through updateSpringHeaderHeight. It yields to the fling and settle-back animators,
     * which set the height themselves. The animator is built once and reused; a running one is
     * cancelled before it is retargeted.
     */
    private void animateRecoverBySpring(final CoordinatorLayout coordinatorLayout, final AppBarLayout abl)
    {
        if (mFlingAnim != null && mFlingAnim.isRunning())
        {
            return;
        }
        if (mCustomSpringAnim != null && mCustomSpringAnim.isRunning())
        {
            return;
        }
        if (mSpringRecoverAnimator == null)
        {
            mSpringRecoverAnimator = new ValueAnimator();
            mSpringRecoverAnimator.setDuration(375L);
            mSpringRecoverAnimator.setInterpolator(pathInterpolator2);
            mSpringRecoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    int value = (Integer) animation.getAnimatedValue();
                    updateSpringHeaderHeight(coordinatorLayout, abl, value);
                }
            });
        } else {
            if (mSpringRecoverAnimator.isRunning())
            {
                mSpringRecoverAnimator.cancel();
            }
        }
        mSpringRecoverAnimator.setIntValues(this.mOffsetSpring, 0);
        mSpringRecoverAnimator.start();
    }

    private void animateRecoverBySpringAnimation(final CoordinatorLayout coordinatorLayout, final AppBarLayout abl)
    {
        if (mSpringAnimation == null)
        {
            float stiffness = SpringAnimationCommon.getStiffness(mContext);
            mSpringAnimation = new SpringAnimation(abl, SpringAnimation.SCALE_Y, 0f);
            mSpringAnimation.getSpring().setStiffness(stiffness);
            mSpringAnimation.getSpring().setDampingRatio(1F);
            mSpringAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener()
            {
                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                    coordinatorLayout.dispatchDependentViewsChanged(abl);
                }
            });
            mSpringAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener()
            {
                public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity)
                {
                    if (canceled)
                    {
                        mSpringAnimation.animateToFinalPosition(0);
                    }
                }
            });
        } else {
            if (mSpringAnimation.isRunning())
            {
                mSpringAnimation.cancel();
            }
        }
        mSpringAnimation.start();
    }

    /**
     * Recovery starts only when the bar is stretched; the flag tells onNestedPreScroll that a
     * recovery began in this scroll.
     */
    private void checkShouldSpringRecover(CoordinatorLayout coordinatorLayout, AppBarLayout abl)
    {
        if (this.mOffsetSpring > 0)
        {
            mSpringRecoverAnimatorStarted = true;
            animateRecoverBySpring(coordinatorLayout, abl);
        }
    }

    /**
     * Applies a stretch only while the bar is at least its expanded height. A negative value is
     * ignored, so callers clamp to 0 first.
     */
    private void updateSpringHeaderHeight(CoordinatorLayout coordinatorLayout, AppBarLayout abl, int value)
    {
        int abh = abl.getHeight();
        if (abh >= mPreHeadHeight && value >= 0)
        {
            setAppBarLayoutHeight(coordinatorLayout, abl, value);
        }
    }

    /**
     * Typed variant used when growing the stretch. Besides the checks in updateSpringHeaderHeight,
     * it waits until mPreHeadHeight is known. It also refuses TYPE_DEFAULT changes while the bar
     * is already taller than its expanded height.
     */
    private void updateSpringHeaderHeightWithType(CoordinatorLayout coordinatorLayout, AppBarLayout abl, int value,
            int type)
    {
        if (this.mPreHeadHeight <= 0)
        {
            return;
        }
        int abh = abl.getHeight();
        if (abh < mPreHeadHeight)
        {
            return;
        }
        if (value < 0)
        {
            return;
        }

        if (mOffsetSpring > 0 && type == TYPE_DEFAULT && abh > mPreHeadHeight)
        {
            return;
        }
        setAppBarLayoutHeight(coordinatorLayout, abl, value);
    }

    /**
     * Sets the layout height to mPreHeadHeight plus the stretch; for example, 200 + 40 gives 240.
     * This requests a new layout, and dispatchDependentViewsChanged lets views that depend on the
     * bar reposition. An unchanged value returns early to avoid a needless layout.
     */
    private void setAppBarLayoutHeight(CoordinatorLayout coordinatorLayout, AppBarLayout abl, int value)
    {
        if (value == mOffsetSpring)
        {
            return;
        }
        mOffsetSpring = value;
        CoordinatorLayout.LayoutParams lpAB = (CoordinatorLayout.LayoutParams) abl.getLayoutParams();
        lpAB.height = this.mPreHeadHeight + value;
        abl.setLayoutParams(lpAB);
        coordinatorLayout.dispatchDependentViewsChanged(abl);
    }

    /**
     * Sets an absolute height for the fling animators and leaves mOffsetSpring unchanged.
     */
    private void updateAppBarLayoutHeight(CoordinatorLayout coordinatorLayout, AppBarLayout abl, int value)
    {
        CoordinatorLayout.LayoutParams lpAB = (CoordinatorLayout.LayoutParams) abl.getLayoutParams();
        lpAB.height = value;
        abl.setLayoutParams(lpAB);
        coordinatorLayout.dispatchDependentViewsChanged(abl);
    }

    /**
     * Central offset routine; returns the distance consumed. The cases are checked in order: a
     * negative request shrinks an existing stretch, a positive one grows an existing stretch, a
     * request that the bar cannot follow at its upper bound starts a new stretch, and anything
     * else gets the ordinary clamped offset.
     */
    private int setHeaderTopBottomOffsetInternal(CoordinatorLayout coordinatorLayout, AppBarLayout abl, int newOffset,
        int minOffset, int maxOffset, int type)
    {
        int offset = getTopBottomOffsetForScrollingSibling();
        int consumed;
        // Example: a stretch of 60 with newOffset -20 leaves a stretch of 40, while -90 clamps it
        // to 0. The offset itself does not move, so the return value is the current offset minus
        // newOffset (20 when the offset is 0).
        if (this.mOffsetSpring != 0 && newOffset < 0)
        {
            int newHeight = this.mOffsetSpring + newOffset;
            updateSpringOffsetByScroll(coordinatorLayout, abl, newHeight >= 0 ? newHeight : 0);

            return (getTopBottomOffsetForScrollingSibling() - newOffset);
        }
        // While the bar is stretched and at least its expanded height, a positive request adds to
        // the stretch instead of moving the offset.
        if (mOffsetSpring > 0 && abl.getHeight() >= mPreHeadHeight && newOffset > 0)
        {
            return updateSpringByScroll(coordinatorLayout, abl, type, newOffset);
        }
        // A minOffset of 0 skips this branch, and the current offset must lie inside the allowed
        // range.
        if (minOffset != 0 && offset >= minOffset && offset <= maxOffset)
        {
            int clamped = MathUtils.clamp(newOffset, minOffset, maxOffset);
            // If clamping leaves the offset unchanged, the bar is already at a bound. Example:
            // offset 0, range -300..0, request 30 clamps to 0, so the pull becomes a stretch; at
            // the lower bound -300 nothing is consumed. TYPE_DEFAULT requests skip this and go to
            // the base setter.
            if (offset == clamped && type != TYPE_DEFAULT)
            {
                consumed = 0;
                if (offset != minOffset)
                {
                    consumed = updateSpringByScroll(coordinatorLayout, abl, type, newOffset);
                }
                return consumed;
            }
            consumed = super.setHeaderTopBottomOffset(coordinatorLayout, abl, newOffset, minOffset, maxOffset);
            return consumed;
        }
        consumed = super.setHeaderTopBottomOffset(coordinatorLayout, abl, newOffset, minOffset, maxOffset);
        return consumed;
    }

    /**
     * Returns how much of newOffset the stretch absorbed. A non-touch request on a bar already at
     * expanded height reports the whole request as consumed without stretching, so fling momentum
     * is swallowed rather than stretching the bar.
     */
    private int updateSpringByScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, int type, int newOffset)
    {
        if (abl.getHeight() >= mPreHeadHeight && type == ViewCompat.TYPE_NON_TOUCH)
        {
            return newOffset;
        }
        // The header stretches by four fifths of the scroll distance.
        updateSpringOffsetByScrollWithType(coordinatorLayout, abl, mOffsetSpring + newOffset * 4 / 5, type);

        // The offset does not move, so at offset 0 a request of 25 returns -25, matching the sign
        // of the downward dy being absorbed.
        return (getTopBottomOffsetForScrollingSibling() - newOffset);
    }

    /**
     * Each direct scroll change stops a running recovery first, so the finger takes over the
     * height.
     */
    private void updateSpringOffsetByScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, int newHeight)
    {
        if (this.mSpringRecoverAnimator != null && mSpringRecoverAnimator.isRunning())
        {
            mSpringRecoverAnimator.cancel();
        }
        this.updateSpringHeaderHeight(coordinatorLayout, abl, newHeight);
    }

    /**
     * Same cancel-then-apply order, using the typed checks for growth.
     */
    private void updateSpringOffsetByScrollWithType(CoordinatorLayout coordinatorLayout, AppBarLayout abl, int newHeight,
            int type)
    {
        if (mSpringRecoverAnimator != null && mSpringRecoverAnimator.isRunning())
        {
            mSpringRecoverAnimator.cancel();
        }
        this.updateSpringHeaderHeightWithType(coordinatorLayout, abl, newHeight, type);
    }

    /**
     * Finds the child under the current offset and animates to whichever of its two edges is
     * nearer. If no child lies under the offset, nothing moves.
     */
    private void snapToChildIfNeeded(CoordinatorLayout coordinatorLayout, AppBarLayout abl)
    {
        int offset = getTopBottomOffsetForScrollingSibling();
        int offsetChildIndex = getChildIndexOnOffset(abl, offset);
        if (offsetChildIndex >= 0)
        {
            View offsetChild = abl.getChildAt(offsetChildIndex);
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) offsetChild.getLayoutParams();
            int flags = lp.getScrollFlags();

            // Offsets are negative distances, so the child's top and bottom become the
            // expanded-side and collapsed-side targets.
            int snapTop = -offsetChild.getTop();
            int snapBottom = -offsetChild.getBottom();

            // The last child's collapsed target is shortened by the top inset.
            if (offsetChildIndex == abl.getChildCount() - 1) {
                snapBottom += abl.getTopInset();
            }

            // An exit-until-collapsed child stops at its minimum height rather than at its bottom.
            if (checkFlag(flags, AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED))
            {
                snapBottom += ViewCompat.getMinimumHeight(offsetChild);
            }
            else if (checkFlag(flags, AppBarLayout.LayoutParams.FLAG_QUICK_RETURN))
            {
                // A quick-return child is split by a seam at its minimum height, and the half the
                // offset lies in supplies the pair of targets.
                int seam = snapBottom + ViewCompat.getMinimumHeight(offsetChild);
                if (offset < seam)
                {
                    snapTop = seam;
                }
                else
                {
                    snapBottom = seam;
                }
            }

            // Children that use snap margins widen the targets by their margins.
            if (checkFlag(flags, AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP_MARGINS))
            {
                snapTop += lp.topMargin;
                snapBottom -= lp.bottomMargin;
            }

            // Example: top 0 and bottom 200 give targets 0 and -200 with midpoint -100. An offset
            // of -120 snaps to -200, and -80 snaps to 0.
            int newOffset = (offset < (snapBottom + snapTop) / 2) ? snapBottom : snapTop;

            // The target is clamped to the valid range and animated with zero velocity, so the
            // duration depends on distance alone.
            animateOffsetTo(coordinatorLayout, abl, MathUtils.clamp(newOffset, -abl.getTotalScrollRange(), 0), 0F);
        }
    }

    /**
     * Returns the first child whose vertical span contains -offset, widening the span by its
     * margins when it uses snap margins. Edges are inclusive, so on a shared edge the earlier
     * child wins. Returns -1 when no child matches.
     */
    private int getChildIndexOnOffset(AppBarLayout abl, int offset)
    {
        for (int i = 0, count = abl.getChildCount(); i < count; i++)
        {
            View child = abl.getChildAt(i);
            int top = child.getTop();
            int bottom = child.getBottom();
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) child.getLayoutParams();
            if (checkFlag(lp.getScrollFlags(), AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP_MARGINS)) {
                top -= lp.topMargin;
                bottom += lp.bottomMargin;
            }
            if (top <= -offset && bottom >= -offset) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With a velocity, the duration is three times the time needed to cover the distance at that
     * speed. With none, it is 150 ms plus 150 ms per bar height covered; for example, 100 px on a
     * 400 px bar gives 187, which animateOffsetWithDuration then doubles.
     */
    private void animateOffsetTo(CoordinatorLayout coordinatorLayout, AppBarLayout child, int offset, float velocity)
    {
        int distance = Math.abs(getTopBottomOffsetForScrollingSibling() - offset);

        velocity = Math.abs(velocity);
        int duration;
        if (velocity > 0.0F) {
            duration = 3 * Math.round(1000.0F * (distance / velocity));
        } else {
            float distanceRatio = (float) distance / child.getHeight();
            duration = (int) ((distanceRatio + 1.0F) * 150.0F);
        }

        animateOffsetWithDuration(coordinatorLayout, child, offset, duration);
    }

    /**
     * Same formula as animateOffsetTo but capped at MAX_OFFSET_ANIMATION_DURATION, so with zero
     * velocity the result lies between 150 and 250 ms.
     */
    private int getDuration(AppBarLayout child, int offset, float velocity)
    {
        int distance = Math.abs(getTopBottomOffsetForScrollingSibling() - offset);
        velocity = Math.abs(velocity);
        int duration;
        if (velocity > 0.0F) {
            duration = Math.round(1000.0F * (distance / velocity)) * 3;
        } else {
            float distanceRatio = (float) distance / child.getHeight();
            duration = (int) ((distanceRatio + 1.0F) * 150.0F);
        }
        duration = Math.min(duration, MAX_OFFSET_ANIMATION_DURATION);
        return duration;
    }

    private static final int MAX_OFFSET_ANIMATION_DURATION = 250;

    /**
     * Runs one reusable animator from the current offset to the target. Each frame goes through
     * the inherited three-argument setter and therefore reaches the override above as
     * TYPE_DEFAULT. If the bar is already at the target, it only stops a running animation. The
     * given duration is doubled.
     */
    private void animateOffsetWithDuration(CoordinatorLayout coordinatorLayout, final AppBarLayout child, int offset,
            int duration)
    {
        int currentOffset = getTopBottomOffsetForScrollingSibling();
        if (currentOffset == offset)
        {
            if (mOffsetAnimator != null && mOffsetAnimator.isRunning())
            {
                mOffsetAnimator.cancel();
            }
            return;
        }
        if ((mFlingAnim != null) && mFlingAnim.isRunning())
        {
        }
        if ((mCustomSpringAnim != null) && mCustomSpringAnim.isRunning())
        {
        }
        if (mOffsetAnimator == null)
        {
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(pathInterpolator2);
            mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int offset = (Integer) animation.getAnimatedValue();
                    setHeaderTopBottomOffset(coordinatorLayout, child, offset);
                }
            });
        }
        else
        {
            mOffsetAnimator.cancel();
        }

        mOffsetAnimator.setDuration(duration * 2);

        mOffsetAnimator.setIntValues(currentOffset, offset);
        mOffsetAnimator.start();
    }

    /**
     * Public entry that grows the bar's layout height by dy and then settles it back to
     * mPreHeadHeight. All four ValueAnimators are cancelled first, so only this sequence sets the
     * height. It uses mParent and mChild, which are set only in onStartNestedScroll, so a nested
     * scroll must have started before this is called.
     */
    public void doFlingAnimation(int dy)
    {
        if (mOffsetAnimator != null && mOffsetAnimator.isRunning())
        {
            mOffsetAnimator.cancel();
        }
        if (mSpringRecoverAnimator != null && mSpringRecoverAnimator.isRunning())
        {
            mSpringRecoverAnimator.cancel();
        }
        if (mFlingAnim != null && mFlingAnim.isRunning())
        {
            mFlingAnim.cancel();
        }
        if (mCustomSpringAnim != null && mCustomSpringAnim.isRunning())
        {
            mCustomSpringAnim.cancel();
        }

        float velocityY = 0f;
        getDuration(mChild, dy, velocityY);

        // Larger dy gives a longer run: a dy of 767 or -767 gives 1.5 times the base duration from
        // SpringAnimationCommon, and dy 0 gives exactly that base.
        float rate = 1.0f + (Math.abs(dy / 767f) * 0.5f);

        final int animatorDuration = (int) (SpringAnimationCommon.getDuration(mContext) * rate);
        // Starts from the layout parameter height, which the fling animators set directly, so
        // growth continues from the last height applied.
        final int initialHeight = ((CoordinatorLayout.LayoutParams) mChild.getLayoutParams()).height;
        final int targetHeight = initialHeight + dy;
        try
        {
            mFlingAnim = ValueAnimator.ofInt(initialHeight, targetHeight);
            if (mFlingAnim != null)
            {
                mFlingAnim.setDuration(animatorDuration);
                mFlingAnim.setInterpolator(pathInterpolator);
                mFlingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        int value = (Integer) animation.getAnimatedValue();
                        updateAppBarLayoutHeight(mParent, mChild, value);
                        // On the frame that reaches the target, the growth animator ends itself
                        // and hands over to the settle-back. A cancel from elsewhere before that
                        // frame never starts the settle-back.
                        if (value == targetHeight && mFlingAnim != null)
                        {
                            mFlingAnim.cancel();
                            mFlingAnim = null;
                            startCustomSpringAnim();
                        }
                    }
                });
                mFlingAnim.start();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "fling Anim error, e = ", e);
        }
    }

    /**
     * Animates the layout height from its current value back to mPreHeadHeight over twice
     * getDuration, so 300 to 500 ms, and sets the animator to null on its last frame.
     */
    private void startCustomSpringAnim()
    {
        int animatorDuration;
        final int initialHeight = ((CoordinatorLayout.LayoutParams) mChild.getLayoutParams()).height;
        final int targetHeight = initialHeight - mPreHeadHeight;
        try
        {
            animatorDuration = getDuration(mChild, targetHeight, 0);
            animatorDuration *= 2;
            mCustomSpringAnim = ValueAnimator.ofInt(initialHeight, mPreHeadHeight);
            if (mCustomSpringAnim != null)
            {
                mCustomSpringAnim.setDuration(animatorDuration);
                mCustomSpringAnim.setInterpolator(pathInterpolator2);
                mCustomSpringAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        updateAppBarLayoutHeight(mParent, mChild, value);
                        if (value == mPreHeadHeight && mCustomSpringAnim != null)
                        {
                            mCustomSpringAnim.cancel();
                            mCustomSpringAnim = null;
                        }
                    }
                });
                mCustomSpringAnim.start();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Custom Spring Anim error, e = ", e);
        }
    }

    /**
     * True while any of the four ValueAnimators (fling, settle-back, offset snap, stretch
     * recovery) is running.
     */
    public boolean getAnimIsRunning() {
        if (mFlingAnim != null && mFlingAnim.isRunning())
        {
            return true;
        }
        if (mCustomSpringAnim != null && mCustomSpringAnim.isRunning())
        {
            return true;
        }
        if (mOffsetAnimator != null && mOffsetAnimator.isRunning())
        {
            return true;
        }
        if (mSpringRecoverAnimator != null && mSpringRecoverAnimator.isRunning())
        {
            return true;
        }

        return false;
    }

    public boolean getIsFirstDownScroll()
    {
        return mFirstDownScroll;
    }

    /**
     * Takes effect at the next onStartNestedScroll; a scroll that was already accepted carries on.
     */
    public void setAcceptNestedScroll(boolean accept)
    {
        mAcceptNestedScroll = accept;
    }

    /**
     * Tracks the gesture on the bar itself. A cancel after a move with no up snaps the bar, so an
     * interrupted drag still ends on a child edge. The event always goes on to the base class.
     */
    public boolean onTouchEvent(CoordinatorLayout parent, final AppBarLayout child, MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            mMoveEventReceived = false;
            mUpEventReceived = false;
            break;
        case MotionEvent.ACTION_UP:
            mUpEventReceived = true;
            break;
        case MotionEvent.ACTION_MOVE:
            mMoveEventReceived = true;
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mMoveEventReceived && !mUpEventReceived) {
                this.snapToChildIfNeeded(parent, child);
            }
            mMoveEventReceived = false;
            mUpEventReceived = false;
            break;
        }

        return super.onTouchEvent(parent, child, ev);
    }

    /**
     * Reads a boolean system property that defaults to false. SystemProperties is not part of the
     * public SDK, so any exception also yields false.
     */
    private static boolean isSmartSlideFeatureEnabled()
    {
        try {
            return SystemProperties.getBoolean(
                    "ro.vendor.feature.mfv_feature_smartslide", false);
        }
        catch (Exception e)
        {
            Log.e(TAG, "isSmartSlideFeatureEnabled Exception", e);
        }
        return false;
    }

    /**
     * Creates the inherited scroller only when that property is true; otherwise the scroller stays
     * as the base class leaves it. Throwable is caught so a failure here does not stop
     * construction.
     */
    private void initOverScroller(Context context)
    {
        try {
            if (!isSmartSlideFeatureEnabled())
            {
                return;
            }

            scroller = new OverScroller(context);
        }
        catch (Throwable tw)
        {
            Log.e(TAG, "initOverScroller Throwable", tw);
        }
    }

    /**
     * True only when every bit of check is set, which matters for multi-bit masks such as
     * FLAG_QUICK_RETURN, made of the scroll and enter-always bits.
     */
    private static boolean checkFlag(int flags, int check)
    {
        return ((flags & check) == check);
    }
}
