/*
 * Turns touch drags on a scrollable view that is already at its start or end into a translation of
 * the view, then springs it back on release. Touch events arrive in onTouch and go to the current
 * state object, which is idle, over-scrolling or bounce-back. Idle starts a drag at an edge,
 * over-scrolling moves the view through the subclass's translateView, and bounce-back starts the
 * supplied SpringAnimation with the finger's velocity. The states share the start attributes, the
 * drag and in-situ flags and the two drag ratios held by the outer decorator. Subclasses pick the
 * axis by supplying the translation methods and the attribute objects.
 */
package com.talletia.mifavor.utils.overscroll;

import android.util.Log;
import android.util.Property;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.androidx.widget.NestedScrollView;
import com.talletia.mifavor.androidx.widget.RecyclerView;
import com.talletia.mifavor.utils.Utils;
import com.talletia.mifavor.utils.overscroll.adapters.IOverScrollDecoratorAdapter;
import com.talletia.mifavor.widget.GridView;
import com.talletia.mifavor.widget.ISpringView;
import com.talletia.mifavor.widget.ListView;
import com.talletia.mifavor.widget.ScrollView;

public abstract class BaseOverScrollBounceEffectDecorator implements IOverScrollDecor,View.OnTouchListener {
    public static final String TAG = "Z#QScrollBaseDecorator";
    private static final boolean DEBUG = false;

    private static final float DRAG_RATIO = 0.3f;
    public static final float DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD = 1f;
    public static final float DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK = 1f;
    public static final float DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD_MAX = 4.5f;
    public static final float DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK_MAX = 4.5f;

    /**
     * Written by IdleState when a drag begins at an edge and read by OverScrollingState on every
     * later move: the first pointer id, the direction and the start offset, which is always 0
     * here.
     */
    protected final OverScrollStartAttributes mStartAttr = new OverScrollStartAttributes();
    protected IOverScrollStateListener mStateListener = new ListenerStubs.OverScrollStateListenerStub();
    protected IOverScrollUpdateListener mUpdateListener = new ListenerStubs.OverScrollUpdateListenerStub();

    /**
     * Set once a move has actually translated the view. It is cleared by an idle up or cancel and
     * by the spring's end listener, and BounceBackState only starts the spring while it is set.
     */
    private  boolean mIsBeingDragged = false;
    /**
     * True when the drag began with the view at rest (translation within 0.0001 on both axes);
     * OverScrollingState then passes that first move to the view and clears the flag.
     */
    private boolean mInsitu = true;
    /**
     * Divisors for each move's delta. At the default 1 the view follows the finger; at the 4.5
     * maximum a 9 px move shifts it 2 px. Drags in the start direction use the forward ratio,
     * drags against it the backward one.
     */
    private float mTouchDragRatioFwd = DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD;
    private float mTouchDragRatioBck = DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK;
    protected final IdleState mIdleState;
    protected final BounceBackState mBounceBackState;
    protected final OverScrollingState mOverScrollingState;
    /**
     * Only issueStateTransition changes this, and it assigns it before running the new state's
     * entry handler.
     */
    protected IDecoratorState mCurrentState;
    protected final IOverScrollDecoratorAdapter mViewAdapter;
    /**
     * Thirty percent of the screen size, taken once in the constructor; on a 2400 px tall screen
     * this is 720.
     */
    protected final float mHeightTreshold;
    protected final float mWidthTreshold;
    private final SpringAnimation mSpringAnimation;
    private final VelocityTracker mVelocityTracker;

    /**
     * Filled in by IdleState just before the switch to OverScrollingState.
     */
    protected static class OverScrollStartAttributes {
        protected float mAbsOffset;
        protected int mPointerId;
        protected boolean mDir;
    }

    protected abstract static class BaseMotionAttributes {
        public float mDeltaOffset;
        public float mAbsOffset;
        public boolean mDir;
        /**
         * Provides initialization of this attrs while touch event processing
         *
         * @param view - a view that is going to be overscrolled
         * @param evt - current touch event
         * @return If this method returns false it tells to the caller that it should
         * skip such drag event because it's insuitable. Otherwise it's believed that current
         * attributes will statisfy all needs while further processing.
         */
        protected abstract boolean init(View view, MotionEvent evt);
    }

    /**
     * The default property is the view's Y translation; subclasses set the actual axis and offsets
     * in init.
     */
    protected abstract static class BaseAnimationAttributes {
        public Property<View, Float> mProperty = View.TRANSLATION_Y;
        public float mAbsOffset;
        public float mMaxOffset;
        protected abstract void init(View view);
    }

    protected static interface IDecoratorState {

        /**
         * Handles View.OnTouchEvent of type ACTION_MOVE
         * @param evt - touch event actual data
         * @return returns event handling status, TRUE - if event was successfully processed
         * and shouldn't be further propagated down to wrapped View.OnTouchListener.
         */
        public boolean handleMoveTouchEvent(MotionEvent evt);

        /**
         * Handles View.OnTouchEvent of type ACTION_UP / ACTION_CANCEL
         * @param evt - touch event actual data
         * @return returns event handling status, TRUE - if event was successfully processed
         * and shouldn't be further propagated down to wrapped View.OnTouchListener.
         */
        public boolean handleUpOrCancelTouchEvent(MotionEvent evt);

        /** Handles entry into this state */
        public void handleEntryTransition(IDecoratorState oldState);

        /**
         * @return Returns id of this state
         */
        public int getStateId();
    }

    /**
     * Active while the finger moves the view past an edge. Its id is 1 or 2 depending on the start
     * direction.
     */
    protected class OverScrollingState implements IDecoratorState {
        private static final String TAG = "Z#QScroll-ScrolingStat";
        final BaseMotionAttributes mMoveAttr;
        int mCurrDragState;

        /**
         * Writes the outer decorator's ratio fields, so the ratios given to the decorator's
         * constructor become the starting ratios.
         */
        public OverScrollingState(final float touchDragRatioFwd,
                                  final float touchDragRatioBck) {
            this.mMoveAttr = createMotionAttributes();
            mTouchDragRatioFwd = touchDragRatioFwd;
            mTouchDragRatioBck= touchDragRatioBck;
        }

        @Override
        public int getStateId() {
            return mCurrDragState;
        }

        @Override
        public boolean handleMoveTouchEvent(MotionEvent event) {
            // A missing view consumes the event without moving anything.
            final View view = mViewAdapter.getView();
            if(view == null) return true;
            // Keeps ancestors such as a pager or an outer scroller from taking the gesture while
            // the view is being pulled.
            if(view.getParent() != null){
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }

            // Ignore any other fingers except of the first once
            if(mStartAttr.mPointerId != event.getPointerId(0)) {
                // A different first pointer ends the drag and goes through bounce-back to idle.
                issueStateTransition(mBounceBackState);
                return true;
            }

            // Attributes the subclass rejects are consumed but leave the view where it is.
            if(!this.mMoveAttr.init(view, event)){
                return true;
            }


            // The first move of a drag that began at rest goes to the view untouched; translating
            // starts with the next move.
            if(mInsitu){
                mInsitu = false;
                return false;
            }


            final float deltaProxy = (this.mMoveAttr.mDir == mStartAttr.mDir)?
                    mMoveAttr.mDeltaOffset/ mTouchDragRatioFwd:
                    mMoveAttr.mDeltaOffset/ mTouchDragRatioBck;

            // Example: offset 10 and a move of 6 in the start direction at forward ratio 1 gives
            // 16; at ratio 3 it gives 12.
            final float proxedAbsOffset=  mMoveAttr.mAbsOffset + deltaProxy;

            // The view's answer decides whether the decorator may act: 0 always hands the move
            // back to the view; -1 does so for moves in the true direction that are at or past the
            // start offset, and -2 for moves in the false direction that are at or below it. Views
            // of other types answer 1, which never blocks.
            int interruptSlideDirection = getInterruptSlideDirection(view);
            if(interruptSlideDirection == 0 ||
                    (mMoveAttr.mDir && proxedAbsOffset >= mStartAttr.mAbsOffset && interruptSlideDirection == -1) ||
                            (!mMoveAttr.mDir && proxedAbsOffset <= mStartAttr.mAbsOffset && interruptSlideDirection == -2)){
                return false;
            }

            // Example: start direction true, start offset 0 and the view at 10. A move of -15 in
            // the false direction gives -5, which is at or below 0, so the view snaps back to 0,
            // listeners get offset 0 and the decorator returns to idle.
            if((mStartAttr.mDir && !this.mMoveAttr.mDir && proxedAbsOffset <= mStartAttr.mAbsOffset) ||
                    (!mStartAttr.mDir && this.mMoveAttr.mDir && proxedAbsOffset >= mStartAttr.mAbsOffset)){
                // dragging starts in opposite direction
                translateViewAndEvent(view, mStartAttr.mAbsOffset, event);
                mUpdateListener.onOverScrollUpdate(BaseOverScrollBounceEffectDecorator.this, mCurrDragState, 0);
                issueStateTransition(mIdleState);
                return true;
            }

            // Stop a running bounce-back while dragging again
            if(mSpringAnimation != null && mSpringAnimation.isRunning()){
                mSpringAnimation.cancel();
            }
            // For a view that supports sinking, has it enabled and is not a horizontal-only
            // RecyclerView, only offsets below the start offset move the view, and only while it
            // reports itself collapsed. Everything else goes back to the view.
            boolean isCollapsed = isCollapsed(view);
            boolean isSupportSink = isSupportSink(view);
            boolean isDisableSink = isDisableSink(view);
            if(!isHorizontallyRecyclerView(view) && isSupportSink
                    && !isDisableSink) {
                if (proxedAbsOffset >= mStartAttr.mAbsOffset
                        || !isCollapsed) {
                    return false;
                }
            }

            // The translation is absolute, not added to the current one, so the subclass gets the
            // full proxied offset each time.
            translateView(view, proxedAbsOffset);
            mUpdateListener.onOverScrollUpdate(BaseOverScrollBounceEffectDecorator.this, mCurrDragState, proxedAbsOffset);
            // we are dragging so need to handle consequent move/up/cancel events
            mIsBeingDragged = true;
            mInsitu = false;
            return true;
        }

        @Override
        public boolean handleUpOrCancelTouchEvent(MotionEvent evt) {
            // Release goes through bounce-back, which starts the spring if the view was dragged
            // and then falls straight through to idle. Returning false lets the view see the up or
            // cancel as well.
            issueStateTransition(mBounceBackState);
            return false;
        }

        @Override
        public void handleEntryTransition(final IDecoratorState oldState) {
            // Fixed on entry so that getStateId stays the same for the whole drag: 1 for a drag in
            // the true direction, 2 for false.
            this.mCurrDragState = (mStartAttr.mDir)? 1 : 2;
            mStateListener.onOverScrollStateChange(BaseOverScrollBounceEffectDecorator.this, oldState.getStateId(), getStateId());
        }
    }

    protected class BounceBackState implements IDecoratorState {
        private static final String TAG = "Z#QScroll-BounceSta";
        protected final float mDecelerateFactor;
        protected final float mDoubleDecelerateFactor;
        protected final BaseAnimationAttributes mAnimAttributes;

        /**
         * The factor and its double are stored for subclasses; the spring here does not read them.
         * createAnimationAttributes runs while the decorator's constructor runs.
         */
        public BounceBackState(float decelerateFactor) {
            this.mDecelerateFactor = decelerateFactor;
            this.mDoubleDecelerateFactor = 2f * mDecelerateFactor;
            this.mAnimAttributes = createAnimationAttributes();
        }

        @Override
        public void handleEntryTransition(final IDecoratorState oldState) {
            try {
                // Without a real drag, nothing is announced and no spring starts; the state only
                // passes on to idle.
                if(mIsBeingDragged) {
                    mStateListener.onOverScrollStateChange(BaseOverScrollBounceEffectDecorator.this, oldState.getStateId(), getStateId());
                    // Velocity is in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    double y = mViewAdapter.getView().getTranslationY();
                    float selectedVelocity;
                    // A Y translation within 1e-5 of zero means the drag moved the view
                    // horizontally, so the X velocity is used; otherwise the Y velocity.
                    if (-1.0E-5d < y && y < 1.0E-5d) {
                        selectedVelocity = mVelocityTracker.getXVelocity();
                    }else{
                        selectedVelocity = mVelocityTracker.getYVelocity();
                    }
                    mSpringAnimation.setStartVelocity(selectedVelocity);
                    // A spring already running keeps going and only gets the new start velocity.
                    if(!mSpringAnimation.isRunning()) {
                        mSpringAnimation.start();
                    }
                    mVelocityTracker.clear();
                }

                // Bounce-back is transient: idle becomes current right away, so listeners see 3
                // then 0 while the spring is still animating.
                issueStateTransition(mIdleState);

                // Ratios changed through the setters last only until the next release.
                mTouchDragRatioBck = DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK;
                mTouchDragRatioFwd = DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD;
            } catch (Exception e) {
                Log.e(TAG,"handleEntryTransition error, e = ", e);
            }
        }

        @Override
        public boolean handleMoveTouchEvent(MotionEvent evt) {
            // Both handlers consume events, though the state is only current while its own entry
            // handler runs.
            return true;
        }

        @Override
        public boolean handleUpOrCancelTouchEvent(MotionEvent evt) {
            return true;
        }

        @Override
        public int getStateId() {
            return 3;
        }
    }

    protected class IdleState implements IDecoratorState {
        private static final String TAG = "Z#QScroll-IdleSta";
        final BaseMotionAttributes mMoveAttr;

        /**
         * createMotionAttributes runs during the decorator's constructor, before any subclass
         * constructor body.
         */
        public IdleState() {
            this.mMoveAttr = createMotionAttributes();
        }

        @Override
        public boolean handleMoveTouchEvent(MotionEvent evt) {
            final View view = mViewAdapter.getView();
            // Rejected attributes pass the event on to the view.
            if(!this.mMoveAttr.init(view, evt)){
                return false;
            }

            // Records whether this drag starts from rest; the over-scrolling state reads the flag
            // on the first move.
            if(view != null){
                float transX = view.getTranslationX();
                float transY = view.getTranslationY();
                if (-0.0001d < ((double) transX)
                        && ((double) transX) < 0.0001d) {
                    if(-0.0001d < ((double) transY)
                            && ((double) transY) < 0.0001d){
                        mInsitu = true;
                    }else{
                        mInsitu = false;
                    }
                }else{
                    mInsitu = false;
                }
            }

            // A drag starts only when pulling further past an edge: in the true direction at the
            // absolute start, or in the false direction at the absolute end. Anything else is a
            // normal scroll for the view.
            if(!((mViewAdapter.isInAbsoluteStart() && mMoveAttr.mDir)  ||
                    (mViewAdapter.isInAbsoluteEnd() && !mMoveAttr.mDir))){
                return false;
            }

            // Save starting coordinates of the dragging
            mStartAttr.mPointerId = evt.getPointerId(0);
            // Offsets are counted from 0, so every later offset is the total translation since the
            // drag began.
            mStartAttr.mAbsOffset = 0f;
            mMoveAttr.mAbsOffset = mStartAttr.mAbsOffset;
            mStartAttr.mDir = mMoveAttr.mDir;

            // Initialize and switch decorator to the new state
            issueStateTransition(mOverScrollingState);

            // Now handle this event in the overscrolling state
            return mOverScrollingState.handleMoveTouchEvent(evt);
        }

        @Override
        public boolean handleUpOrCancelTouchEvent(MotionEvent evt) {
            mIsBeingDragged = false;
            return false;
        }

        @Override
        public void handleEntryTransition(final IDecoratorState oldState) {
            mStateListener.onOverScrollStateChange(BaseOverScrollBounceEffectDecorator.this, oldState.getStateId(), getStateId());
        }

        @Override
        public int getStateId() {
            return 0;
        }
    }

    /**
     * The adapter must already return a view here, because the screen size, attach and the
     * listener registration all go through getView.
     */
    public BaseOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter,
                                               float decelerateFactor,
                                               final float touchDragRatioFwd,
                                               final float touchDragRatioBck,
                                               final SpringAnimation animation,
                                               VelocityTracker velocityTracker) {
        this.mViewAdapter = viewAdapter;
        mSpringAnimation = animation;
        mVelocityTracker = velocityTracker;
        this.mBounceBackState = new BounceBackState(decelerateFactor);
        this.mOverScrollingState = new OverScrollingState(touchDragRatioFwd, touchDragRatioBck);
        this.mIdleState = new IdleState();

        // Screen sizes come from the view's context, so this needs an attached adapter view before
        // any state runs.
        float height = Utils.getScreenHeight(getView().getContext());
        mHeightTreshold = height * DRAG_RATIO;
        float width = Utils.getScreenWidth(getView().getContext());
        mWidthTreshold = width * DRAG_RATIO;

        // Initialize starting state
        mCurrentState = mIdleState;

        // The end listener is registered once for the decorator's lifetime; detach cancels the
        // spring but does not remove it.
        if(mSpringAnimation != null) {
            // Every spring end, cancelled or not, clears the drag flag and returns to idle, unless
            // a new drag cancelled the spring and goes on over-scrolling.
            mSpringAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(DynamicAnimation animation, boolean canceled,
                                           float value, float velocity) {
                    if (mCurrentState == mOverScrollingState) {
                        return;
                    }
                    mIsBeingDragged = false;
                    Log.i(TAG,"on Animation End. +++++++++++++++++++++ mIsBeingDragged = " + mIsBeingDragged);
                    mSpringAnimation.cancel();
                    issueStateTransition(mIdleState);
                }
            });
        }

        // Register as touch listener of the given View and initialize decorator
        attach();
    }
    
    /**
     * Takes effect on the next move and is reset to 1 when bounce-back is entered.
     */
    public void setmTouchDragRatioFwd(float ratioFwd){
        mTouchDragRatioFwd = ratioFwd;
    }

    public void setmTouchDragRatioBck(float ratioBck){
        mTouchDragRatioBck = ratioBck;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // With spring disabled, every event goes straight to the view and the velocity tracker is
        // not fed.
        boolean useSpring = getIsUseSpring(mViewAdapter.getView());
        if(!useSpring){
            return false;
        }
        boolean result = false;
        // Each event, ACTION_DOWN included, feeds the tracker, so bounce-back has the whole
        // gesture for its velocity.
        mVelocityTracker.addMovement(event);
        // getAction is not masked, so only plain move, up and cancel reach the state handlers;
        // down and other actions return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:{
                return mCurrentState.handleMoveTouchEvent(event);
            }
            case MotionEvent.ACTION_UP:
            // The result from the state is kept, then the switch falls into default and breaks.
            case MotionEvent.ACTION_CANCEL:{
                result = mCurrentState.handleUpOrCancelTouchEvent(event);
            }
            default:
                break;
        }
        return result;
    }

    @Override
    public void setOverScrollStateListener(IOverScrollStateListener listener) {
        // Null is replaced by a stub, so the states can call the listeners without checking.
        this.mStateListener = (listener != null)? listener: new ListenerStubs.OverScrollStateListenerStub();
    }

    @Override
    public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
        this.mUpdateListener = (listener != null)? listener:
                new ListenerStubs.OverScrollUpdateListenerStub();
    }

    @Override
    public int getCurrentState() {
        return mCurrentState.getStateId();
    }

    @Override
    public View getView() {
        return mViewAdapter.getView();
    }

    @Override
    public boolean getIsBeingDragged() {
        return this.mIsBeingDragged;
    }
    @Override
    public boolean getIsInsitu() {
        return mInsitu;
    }

    protected abstract void translateView(View view, float deltaTranslation);
    protected abstract void translateViewAndEvent(View view, float deltaTranslation, MotionEvent evt);
    protected abstract BaseMotionAttributes createMotionAttributes();
    protected abstract BaseAnimationAttributes createAnimationAttributes();


    /**
     * The entry handler may switch again, as bounce-back does, so the last transition wins and
     * each entry handler sees the state it replaced.
     */
    protected void issueStateTransition(final IDecoratorState newState) {
        final IDecoratorState oldState = mCurrentState;
        mCurrentState = newState;
        mCurrentState.handleEntryTransition(oldState);
    }

    protected void attach() {
        getView().setOnTouchListener(this);
        // Turns off the platform's own over-scroll effect so it does not show on top of the
        // translation.
        getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void detach() {
       // Removing the listener stops all further routing; the view's current translation and state
       // are left as they are.
       getView().setOnTouchListener(null);
       if(mSpringAnimation != null) {
            mSpringAnimation.cancel();
       }
       if(mVelocityTracker != null) {
            mVelocityTracker.clear();
       }
    }

    /**
     * Each of these helpers checks the concrete widget types in order and falls back to a fixed
     * default for any other view.
     */
    private boolean isSupportSink(View scrollView) {
        if (scrollView instanceof RecyclerView) {
            return ((RecyclerView) scrollView).isSupportSink();
        } else if (scrollView instanceof ISpringView) {
            return ((ISpringView) scrollView).isSupportSink();
        } else if (scrollView instanceof GridView) {
            return ((GridView) scrollView).isSupportSink();
        } else if (scrollView instanceof ScrollView) {
            return ((ScrollView) scrollView).isSupportSink();
        }else if (scrollView instanceof NestedScrollView) {
            return ((NestedScrollView) scrollView).isSupportSink();
        }
        return false;
    }

    private boolean isDisableSink(View scrollView) {
        if (scrollView instanceof RecyclerView) {
            return ((RecyclerView) scrollView).isDisableSink();
        } else if (scrollView instanceof ISpringView) {
            return ((ISpringView) scrollView).isDisableSink();
        } else if (scrollView instanceof ListView) {
            return ((ListView) scrollView).isDisableSink();
        } else if (scrollView instanceof GridView) {
            return ((GridView) scrollView).isDisableSink();
        } else if (scrollView instanceof ScrollView) {
            return ((ScrollView) scrollView).isDisableSink();
        }else if (scrollView instanceof NestedScrollView) {
            return ((NestedScrollView) scrollView).isDisableSink();
        }
        return false;
    }

    private boolean isCollapsed(View scrollView) {
        if (scrollView instanceof RecyclerView) {
            return ((RecyclerView) scrollView).isCollapsed();
        } else if (scrollView instanceof ISpringView) {
            return ((ISpringView) scrollView).isCollapsed();
        } else if (scrollView instanceof ScrollView) {
            return ((ScrollView) scrollView).isCollapsed();
        }  else if (scrollView instanceof GridView) {
            return ((GridView)scrollView).isCollapsed();
        } else if (scrollView instanceof NestedScrollView) {
            return ((NestedScrollView) scrollView).isCollapsed();
        }
        return false;
    }

    private boolean getIsUseSpring(View scrollView) {
        if (scrollView instanceof RecyclerView) {
            return ((RecyclerView) scrollView).getUseSpring();
        } else if (scrollView instanceof ISpringView) {
            return ((ISpringView) scrollView).getUseSpring();
        }else if (scrollView instanceof GridView) {
            return ((GridView) scrollView).getUseSpring();
        } else if (scrollView instanceof ScrollView) {
            return ((ScrollView) scrollView).getUseSpring();
        }else if (scrollView instanceof NestedScrollView) {
            return ((NestedScrollView) scrollView).getUseSpring();
        }
        return false;
    }

    private int getInterruptSlideDirection(View scrollView) {
        if (scrollView instanceof RecyclerView) {
            return ((RecyclerView) scrollView).getInterruptSlideDirection();
        } else if (scrollView instanceof ListView) {
            return ((ListView) scrollView).getInterruptSlideDirection();
        } else if (scrollView instanceof GridView) {
            return ((GridView) scrollView).getInterruptSlideDirection();
        } else if (scrollView instanceof ScrollView) {
            return ((ScrollView) scrollView).getInterruptSlideDirection();
        }else if (scrollView instanceof NestedScrollView) {
            return ((NestedScrollView) scrollView).getInterruptSlideDirection();
        }
        // Views of other types get 1, which none of the blocking checks in handleMoveTouchEvent
        // match.
        return 1;
    }

    /**
     * True only for a RecyclerView whose layout manager scrolls horizontally but not vertically; a
     * missing layout manager gives false.
     */
    private boolean isHorizontallyRecyclerView(View scrollView) {
        if (scrollView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollView;
            androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if(layoutManager != null && layoutManager.canScrollHorizontally() && !layoutManager.canScrollVertically()) {
                return true;
            }
        }
        return false;
    }
}
