/*
 * Makes a list row swipeable by scrolling the whole layout horizontally to reveal a menu at its
 * end. The content fills the row and the menu is laid out just past its right edge, so a scrollX
 * between 0 and the menu width shows that much of the menu, and scrollTo clamps every scroll, by
 * finger or by animation, to that range. onInterceptTouchEvent takes the gesture from children
 * once a move is mostly horizontal, onTouchEvent then drags the scroll with the finger, and on
 * release smoothScrollTo animates to fully open or fully closed.
 */
package com.talletia.mifavor.androidx.widget.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.talletia.extres.R;

/**
 * A row whose content (swipe_content) slides towards the start when swiped, showing the menu
 * view (child 0) at its end. Released past half the menu it opens, otherwise it closes; a tap on
 * the content of an open row closes it.
 */
public class SwipeMenuLayout extends FrameLayout {
    private static final int ANIM_DURATION = 200;

    private final int mTouchSlop;
    private View mContentView;
    private Horizontal mHorizontal;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHorizontal = new Horizontal(getChildAt(0));
        mContentView = findViewById(R.id.swipe_content);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getWidth();
        int height = getHeight();
        mContentView.layout(0, 0, width, height);
        // The menu waits just past the row's end, where scrolling brings it in.
        mHorizontal.getMenuView().layout(width, 0, width + mHorizontal.getMenuWidth(), height);
    }

    public boolean isMenuOpen() {
        // A menu of zero width never counts as open, even at scrollX 0.
        return mHorizontal.getMenuWidth() > 0 && getScrollX() >= mHorizontal.getMenuWidth();
    }

    public void closeMenu() {
        smoothScrollTo(0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // With a 200 px menu, 250 becomes 200 and -10 becomes 0, so neither drags nor animations
        // pass either end.
        super.scrollTo(Math.max(0, Math.min(x, mHorizontal.getMenuWidth())), y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // A tap on the content of an open row is kept here to close the row.
                return isMenuOpen() && mHorizontal.isClickOnContentView(getWidth(), ev.getX());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // The move must pass the touch slop and be more horizontal than vertical, so
                // vertical list scrolls still reach the parent.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    startDrag(ev);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event makes the later moves and the release come to this
                // method.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    startDrag(ev);
                }
                if (mDragging) {
                    // Moving the finger 30 px left gives scrollBy(30), sliding the content left
                    // and bringing the menu in.
                    scrollBy((int) (mLastX - ev.getX()), 0);
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Snaps to the nearer end: with a 200 px menu, a release at 120 opens it and
                    // one at 80 closes it.
                    smoothScrollTo(getScrollX() > mHorizontal.getMenuWidth() / 2
                            ? mHorizontal.getMenuWidth() : 0);
                } else if (isMenuOpen()) {
                    closeMenu();
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent ev) {
        mDragging = true;
        mLastX = ev.getX();
        // Stops a running open or close animation so it does not fight the finger.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Keeps the enclosing list from taking the gesture over for a vertical scroll while the
        // row is dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void smoothScrollTo(int x) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), x);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((int) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }
}
