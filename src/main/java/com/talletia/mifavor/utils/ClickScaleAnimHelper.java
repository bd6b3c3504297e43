/*
 * Shrinks a view while it is pressed and springs it back on release, driven by touch events the
 * owner passes to dispatchTouchEvent. A press starts a 200 ms ValueAnimator that scales the view
 * from its current scale down to mMinScaleSize times that scale. Release or cancel stops the
 * shrink and starts a 400 ms animator that grows the view back from wherever the shrink stopped.
 * Both animators share mBeforeAnimScale and mMinScaleSize, and each is set to null after it is
 * cancelled so that the next gesture builds a fresh one.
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
 * 功能描述 view点击缩小动画
 *
 */
public class ClickScaleAnimHelper {
    private static final String TAG = "ClickScaleAnimHelper";

    private static final boolean DEBUG = false;
    /**
     * Scale the view had when the current press began; every frame multiplies by it, so a view
     * already at 1.2 with a minimum of 0.96 shrinks to 1.152 rather than to 0.96.
     */
    private float mBeforeAnimScale = 1.0f;

    /**
     * Writes X and Y together, which lets getAnimObjectCurScale read X alone as the uniform scale.
     */
    private static void setAnimObjectScale(View animObject, float nextScale) {
        if (animObject != null) {
            animObject.setScaleX(nextScale);
            animObject.setScaleY(nextScale);
        }
    }

    private static float getAnimObjectCurScale(View animObject) {
        return animObject.getScaleX();
    }

    public static Point getAnimObjectWidthHeight(View animObject) {
        Point point = new Point();
        point.x = animObject.getMeasuredWidth();
        point.y = animObject.getMeasuredHeight();
        return point;
    }

    /**
     * Same diagonal rule as initBigToSmallValueAnimatorIfNeed, but returns the value without
     * storing it; a null view, or a view with a zero measured size, gives DEFAULT_SCALE_MIN.
     */
    private static float getMinScaleSize(View animObject, boolean calculateScaleByWidthHeight) {
        float lfMinScaleSize = DEFAULT_SCALE_MIN;
        if (animObject == null) {
            return lfMinScaleSize;
        }


        if (calculateScaleByWidthHeight) {
            Point objectSize = getAnimObjectWidthHeight(animObject);
            if (objectSize.x > 0 && objectSize.y > 0) {
                int width = Utils.px2dp(animObject.getContext(), objectSize.x);
                int height = Utils.px2dp(animObject.getContext(), objectSize.y);
                // Example: a 100 by 100 size gives a diagonal of about 141.4, so 141.4 / 44 +
                // 87.88 is about 91.09, which gives a scale of 0.911; results are clamped to the
                // range 0.90 to 0.97.
                double length = Math.sqrt(width * width + height * height);
                // 根据控件对角线确定缩放值
                lfMinScaleSize = (float) (length / 44 + 87.88) / 100;
                lfMinScaleSize = Math.max(lfMinScaleSize, 0.90f);
                lfMinScaleSize = Math.min(lfMinScaleSize, 0.97f);
            }
        }
        return lfMinScaleSize;
    }

    private static final float DEFAULT_SCALE_MIN = 0.96f;
    /**
     * mMinScaleSize is the working value and is overwritten during release, while mMinScaleBase
     * keeps the configured minimum to restore at each press.
     */
    private float mMinScaleSize = DEFAULT_SCALE_MIN;
    private float mMinScaleBase = DEFAULT_SCALE_MIN;
    private View mView;
    private Context mContext;
    private ValueAnimator mBigToSmallValueAnimator = null;
    private ValueAnimator mSmallToBigValueAnimator = null;
    private SpringAnimation mSmallToBigSpringAnimation = null;
    private final int mToSmallDuration = 200;
    private final int mToBigDuration = 400;
    /**
     * Ease-in-out cubic curve shared by the shrink and grow animators.
     */
    private PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0f, 0.33f, 1f);
    private float mLastTouchX;
    private float mLastTouchY;
    private float mTotalMovedX, mTotalMovedY;
    private String mViewTag;

    private boolean mCalculateScaleByWidthHeight = false;

    public ClickScaleAnimHelper(View view, String viewTag) {
        this(view, viewTag, false);
    }

    public ClickScaleAnimHelper(View view, String viewTag, boolean calculateScaleByWidthHeight) {
        this.mView = view;
        this.mContext = view.getContext();
        this.mViewTag = viewTag;
        // A clickable view consumes ACTION_DOWN and so goes on receiving the rest of the gesture,
        // including the up or cancel event that triggers the grow-back.
        this.mView.setClickable(true);
        this.mCalculateScaleByWidthHeight = calculateScaleByWidthHeight;
        mMinScaleBase = DEFAULT_SCALE_MIN;
    }



    /**
     * The given minScale becomes both the working and the base minimum, so each press resets to it
     * unless diagonal sizing is enabled.
     */
    public ClickScaleAnimHelper(View view, String viewTag, float minScale) {
        this(view, viewTag, false);
        this.mMinScaleSize = minScale;
        mMinScaleBase = mMinScaleSize;
    }

    /**
     * Set true only when a press actually starts a shrink; release grows the view back only when
     * it is true, so an ignored press produces no release animation.
     */
    private Boolean mIsScaleBigToSmall = false;

    /**
     * Move events are ignored; the view stays shrunk until up or cancel arrives.
     */
    public void dispatchTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doClickScaleAnim(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                doClickScaleAnim(false);
                break;
        }
    }

    private void doClickScaleAnim(boolean actionDown) {
        boolean isBigToSmallRunning = false;
        boolean isSmallToBigRunning = false;
        if (actionDown) {
            if (mBigToSmallValueAnimator != null) {
                isBigToSmallRunning = mBigToSmallValueAnimator.isRunning();
            }
            if (mSmallToBigValueAnimator != null) {
                isSmallToBigRunning = mSmallToBigValueAnimator.isRunning();
            }
            // A press that arrives while either animation is running is dropped, so a rapid tap
            // cannot restart the shrink from a partly scaled state.
            if ((isBigToSmallRunning == true) || (isSmallToBigRunning == true)) {
                return;
            }
            mIsScaleBigToSmall = true;
            initBigToSmallValueAnimatorIfNeed();
            if (mBigToSmallValueAnimator != null && mBigToSmallValueAnimator.isRunning() == false) {
                mBigToSmallValueAnimator.start();
            }

            // The finished or running release animator is discarded, so the next release rebuilds
            // it and captures a new starting ratio.
            if (mSmallToBigValueAnimator != null) {
                mSmallToBigValueAnimator.cancel();
                mSmallToBigValueAnimator = null;
            }
        } else {
            if (mBigToSmallValueAnimator != null) {
                if (mIsScaleBigToSmall == true) {
                    // The shrink is cancelled even if it has already finished; setting it to null
                    // makes the next press recompute the minimum and mBeforeAnimScale.
                    mBigToSmallValueAnimator.cancel();
                    mBigToSmallValueAnimator = null;

                    initSmallToBigAnimationIfNeed();
                    if (mSmallToBigValueAnimator != null && mSmallToBigValueAnimator.isRunning() == false) {
                        mSmallToBigValueAnimator.start();
                    }
                }
            }
            mIsScaleBigToSmall = false;
        }
    }


    private void initBigToSmallValueAnimatorIfNeed() {
        int width = mView.getMeasuredWidth();
        int height = mView.getMeasuredHeight();
        // Example: a 200 by 100 size gives a diagonal of about 223.6, so 223.6 / 44 + 87.88 is
        // about 92.96, which gives a minimum scale of about 0.93.
        if (mCalculateScaleByWidthHeight && width != 0 && height != 0) {

            int newWidth = Utils.px2dp(mContext, width);
            int newHeight = Utils.px2dp(mContext, height);
            double length = Math.sqrt(newWidth * newWidth + newHeight * newHeight);
            // 根据控件对角线确定缩放值
            mMinScaleSize = (float) (length / 44 + 87.88) / 100;
            mMinScaleSize = Math.max(mMinScaleSize, 0.90f);
            mMinScaleSize = Math.min(mMinScaleSize, 0.97f);
        } else {
            // This reset is needed because the release animator overwrites mMinScaleSize with the
            // released scale. Without it, the next press would reuse that value.
            mMinScaleSize = mMinScaleBase;
        }

        // Captured on every press, even when the animator already exists, because the update
        // listener reads this field rather than a copy.
        mBeforeAnimScale = getAnimObjectCurScale(mView);
        if (mBigToSmallValueAnimator == null) {
            mBigToSmallValueAnimator = ValueAnimator.ofFloat(0, 1.0f);
            mBigToSmallValueAnimator.setInterpolator(pathInterpolator);
            mBigToSmallValueAnimator.setDuration(mToSmallDuration);
            mBigToSmallValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float nextScale = (float) animation.getAnimatedValue();
                    // The animated fraction t runs from 0 to 1: with a minimum of 0.96 and a start
                    // scale of 1.0, t = 0.5 gives 0.98 and t = 1 gives 0.96.
                    nextScale = (1.0f - ((1.0f - mMinScaleSize) * nextScale)) * mBeforeAnimScale;
                    setAnimObjectScale(mView, nextScale);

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

    private void initSmallToBigAnimationIfNeed() {
        if (mSmallToBigValueAnimator == null) {
            mSmallToBigValueAnimator = ValueAnimator.ofFloat(0, 1.0f);
            mSmallToBigValueAnimator.setInterpolator(pathInterpolator);
            mSmallToBigValueAnimator.setDuration(mToBigDuration);
            // 从当前缩放值开始恢复
            mMinScaleSize = getAnimObjectCurScale(mView) / mBeforeAnimScale;
            mSmallToBigValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float nextScale = (float) animation.getAnimatedValue();
                    // Example: released at scale 0.98 with a start scale of 1.0, the ratio is
                    // 0.98, so t = 0.5 gives 0.99 and t = 1 gives back 1.0.
                    nextScale = (mMinScaleSize + ((1.0f - mMinScaleSize) * nextScale)) * mBeforeAnimScale;
                    setAnimObjectScale(mView, nextScale);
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
     * Alternative spring-driven grow-back (stiffness 300, damping ratio 0.72) that animates only
     * SCALE_X and copies each value onto scaleY to keep the scaling uniform.
     */
    private void initSmallToBigSpringAnimationIfNeed() {
        if (mSmallToBigSpringAnimation == null) {
            mSmallToBigSpringAnimation = new SpringAnimation(mView, DynamicAnimation.SCALE_X, 1f);
            mSmallToBigSpringAnimation.getSpring().setStiffness(300f);
            mSmallToBigSpringAnimation.getSpring().setDampingRatio(0.72f);
            mSmallToBigSpringAnimation.setStartVelocity(0f);
            mSmallToBigSpringAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                    Log.d(TAG, mViewTag + ", SmallToBig onAnimationUpdate value=" + value);
                    mView.setScaleY(value);
                }
            });
        }

        // The target is refreshed on every call so the spring settles at the scale captured by the
        // latest press, not at the 1f used when it was built.
        mSmallToBigSpringAnimation.getSpring().setFinalPosition(mBeforeAnimScale);
    }
}
