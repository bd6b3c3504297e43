/*
 * Gives a view press feedback by shrinking its X and Y scale on touch down and growing it back to
 * its pre-press scale on release or cancel. onTouch passes each event to doClickScaleAnim, which
 * builds value animators lazily, runs them from 0 to 1 and maps that fraction to a scale in their
 * update listeners. The two animators share mMinScaleSize and mBeforeAnimScale. The shrink setup
 * sets the target ratio (fixed, or derived from the view's diagonal in dp) and records the
 * starting scale. The grow setup replaces the ratio with the one reached at release.
 */
package com.talletia.mifavor.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

/**
 * The constructors do not register this listener, so the caller must pass it to setOnTouchListener
 * on the same view, because every animation acts on mView and not on the view given to onTouch.
 */
public class ClickScaleAnimHelperListener implements View.OnTouchListener {

    private final static String TAG = "ClickScaleAnimHelperLis";

    private final static boolean DEBUG = false;
    private Context mContext;
    private int mViewId;

    // 默认最小缩放比例为0.96，
    // 特殊控件可在构造时传入新的值。
    private static final float DEFAULT_SCALE_MIN = 0.96f;
    /**
     * Target ratio of pressed scale to pre-press scale, read on every frame by both update
     * listeners; mMinScaleBase keeps the fixed ratio used when size-based scaling is off or the
     * view is unmeasured.
     */
    private float mMinScaleSize = DEFAULT_SCALE_MIN;
    private float mMinScaleBase = mMinScaleSize;
    private boolean mCalculateScaleByWidthHeight = false;
    /**
     * Both animators multiply their ratio by this, so a view already at scale 1.2 shrinks to 1.152
     * with the default 0.96.
     */
    private float mBeforeAnimScale = 1f;


    //缩放的动画时间
    private ValueAnimator mBigToSmallValueAnimator = null;
    private ValueAnimator mSmallToBigValueAnimator = null;
    private SpringAnimation mSmallToBigSpringAnimation = null;
    private final int mToSmallDuration = 200;
    private final int mToBigDuration = 400;

    private PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0, 0.33f, 1f);


    /**
     * Set while a press has started a shrink; a release starts the grow-back only when this is
     * true.
     */
    private Boolean mIsScaleBigToSmall = false;

    public ClickScaleAnimHelperListener(View items) {
        this(items, false);
    }

    public ClickScaleAnimHelperListener(View item, float minScaleSize) {
        this(item, false);
        // Overrides the default after delegating; the ratio stays fixed because size-based scaling
        // is off on this path.
        mMinScaleSize = minScaleSize;
        mMinScaleBase = minScaleSize;
    }

    private View mView;

    public ClickScaleAnimHelperListener(View item, boolean calculateByWidthHeight) {
        mView = item;
        mContext = item.getContext();
        mViewId = item.getId();
        // Clickable makes the view's onTouchEvent accept ACTION_DOWN, which Android needs before
        // it delivers the matching ACTION_UP or ACTION_CANCEL, and without them the view would
        // stay shrunk.
        mView.setClickable(true);
        mCalculateScaleByWidthHeight = calculateByWidthHeight;
    }

    /**
     * Sets X and Y together so the scale stays uniform; a null view is ignored.
     */
    private static void setAnimObjectScale(View view, float to) {
        if (view == null) {
            return;
        }
        view.setScaleX(to);
        view.setScaleY(to);
    }

    /**
     * Reads X only, relying on setAnimObjectScale keeping X and Y equal.
     */
    private static float getAnimObjectCurScale(View view) {
        return view.getScaleX();
    }

    public static Point getAnimObjectWidthHeight(View view) {
        Point point = new Point();
        point.x = view.getMeasuredWidth();
        point.y = view.getMeasuredHeight();
        return point;
    }

    /**
     * Same formula and clamp as initBigToSmallValueAnimatorIfNeed, but returned instead of stored;
     * a null or unmeasured view gives DEFAULT_SCALE_MIN.
     */
    private static float getMinScaleSize(View item, boolean calculateByWidthHeight) {
        if (item == null) {
            return DEFAULT_SCALE_MIN;
        }

        float scaleSize = DEFAULT_SCALE_MIN;
        if (calculateByWidthHeight) {
            // 使缩放的内容等比变小
            // 用此公式求缩放尺寸：y = x / 44 + 87.88，x为控件对角线的长度(dp)，y为缩放百分比

            Point widthHeight = getAnimObjectWidthHeight(item);
            if (widthHeight.x <= 0 || widthHeight.y <= 0) {
                return scaleSize;
            }

            int width = Utils.px2dp(item.getContext(), widthHeight.x);
            int height = Utils.px2dp(item.getContext(), widthHeight.y);

            double linePixel = Math.sqrt(width * width + height * height); // 对角线距离
            float percent = (float) (linePixel / 44.0 + 87.88) / 100; // 缩放百分比，换成小数
            // The intercept alone gives 0.8788, so the 0.90 floor covers diagonals under about
            // 93.3 dp and the 0.97 ceiling those from about 401.3 dp; a 48 by 48 dp view, diagonal
            // near 67.9 dp, gets 0.90.
            scaleSize = Math.min(Math.max(percent, 0.90f), 0.97f);
        }

        return scaleSize;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                doClickScaleAnim(true);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                doClickScaleAnim(false);
                break;
            }
        }

        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }

    private void doClickScaleAnim(boolean isMotionDown) {

        if (isMotionDown) {

            // 上一次缩放动画还没执行完，不继续执行缩放动画
            boolean isRun = (mBigToSmallValueAnimator != null && mBigToSmallValueAnimator.isRunning()) ||
                    (mSmallToBigValueAnimator != null && mSmallToBigValueAnimator.isRunning());
            // A press during the 400 ms grow-back is ignored, and since mIsScaleBigToSmall then
            // stays false, its release does nothing either.
            if (isRun) {
                return;
            }

            mIsScaleBigToSmall = true;
            initBigToSmallValueAnimatorIfNeed();
            if (mBigToSmallValueAnimator != null) {
                mBigToSmallValueAnimator.start();
            }

            // Dropping the grow animator makes the next release build a new one, which takes the
            // scale at that moment as its starting ratio.
            if (mSmallToBigValueAnimator != null) {
                mSmallToBigValueAnimator.cancel();
                mSmallToBigValueAnimator = null;
            }

        } else {

            // Cancelling freezes the shrink at its current scale, which
            // initSmallToBigAnimationIfNeed then reads as its starting ratio.
            if (mBigToSmallValueAnimator != null && mIsScaleBigToSmall) {
                mBigToSmallValueAnimator.cancel();
                mBigToSmallValueAnimator = null;

                initSmallToBigAnimationIfNeed();
                if (mSmallToBigValueAnimator != null) {
                    mSmallToBigValueAnimator.start();
                }
            }
            mIsScaleBigToSmall = false;
        }

    }

    /**
     * view is to small
     */
    private void initBigToSmallValueAnimatorIfNeed() {
        // The ratio and starting scale are recomputed on every press, even when the animator is
        // reused, because its listener reads both fields each frame.
        int width = mView.getMeasuredWidth();
        int height = mView.getMeasuredHeight();
        // A measured size of 0 means layout has not run yet, so the fixed ratio is used instead.
        if (mCalculateScaleByWidthHeight && width != 0 && height != 0) {
            width = Utils.px2dp(mContext, width);
            height = Utils.px2dp(mContext, height);

            double linePixel = Math.sqrt(width * width + height * height); // 对角线距离
            float percent = (float) (linePixel / 44.0 + 87.88) / 100; // 缩放百分比，换成小数
            // For a 300 by 400 dp view the diagonal is 500 dp, and 500 / 44 + 87.88 gives 99.24
            // percent, which the clamp cuts to 0.97.
            mMinScaleSize = Math.min(Math.max(percent, 0.90f), 0.97f);
        } else {
            mMinScaleSize = mMinScaleBase;
        }
        mBeforeAnimScale = getAnimObjectCurScale(mView);
        if (mBigToSmallValueAnimator == null) {

            mBigToSmallValueAnimator = ValueAnimator.ofFloat(0f, 1f);
            mBigToSmallValueAnimator.setInterpolator(pathInterpolator);
            mBigToSmallValueAnimator.setDuration(mToSmallDuration);

            mBigToSmallValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) (animation.getAnimatedValue());

                    // With a ratio of 0.96 this runs from 1 down to 0.96 and is 0.98 at a fraction
                    // of 0.5.
                    float scaleToBase = 1 - (1 - mMinScaleSize) * value;
                    float scaleNow = scaleToBase * mBeforeAnimScale;

                    setAnimObjectScale(mView, scaleNow);
                }
            });

            mBigToSmallValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                }
            });
        }
    }

    /**
     * view is to big
     */
    private void initSmallToBigAnimationIfNeed() {
        if (mSmallToBigValueAnimator == null) {
            mSmallToBigValueAnimator = ValueAnimator.ofFloat(0f, 1f);
            mSmallToBigValueAnimator.setInterpolator(pathInterpolator);
            mSmallToBigValueAnimator.setDuration(mToBigDuration);

            // mMinScaleSize is overwritten with the scale at release time relative to the scale
            // before the press, so the grow-back starts from wherever the shrink was cancelled. The
            // shrink path recomputes it on the next press.
            mMinScaleSize = getAnimObjectCurScale(mView) / mBeforeAnimScale;
            mSmallToBigValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) (animation.getAnimatedValue());

                    // Released at 0.98, the ratio passes 0.99 at a fraction of 0.5 and ends at
                    // exactly 1, that is, at mBeforeAnimScale.
                    float scaleToTarget = mMinScaleSize + (1 - mMinScaleSize) * value;
                    float scaleNow = scaleToTarget * mBeforeAnimScale;
                    setAnimObjectScale(mView, scaleNow);
                }
            });

            mSmallToBigValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                }
            });
        }
    }


    /**
     * view is to big
     */
    private void initSmallToBigSpringAnimationIfNeed() {
        if (mSmallToBigSpringAnimation == null) {

            // The spring drives SCALE_X only, and the update listener copies each value to scaleY
            // to keep the scale uniform.
            mSmallToBigSpringAnimation = new SpringAnimation(mView, SpringAnimation.SCALE_X, 1);
            mSmallToBigSpringAnimation.getSpring().setStiffness(300);
            mSmallToBigSpringAnimation.getSpring().setDampingRatio(0.72f);
            mSmallToBigSpringAnimation.setStartVelocity(0);

            mSmallToBigSpringAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                    Log.d(TAG, mViewId + ", SmallToBig onAnimationUpdate value=" + value);
                    mView.setScaleY(value);
                }
            });

        }

        // Reset on every call, so the spring settles at the scale recorded at the latest press
        // even when the animation object is reused.
        mSmallToBigSpringAnimation.getSpring().setFinalPosition(mBeforeAnimScale);
    }


}
