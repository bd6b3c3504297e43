/*
 * Extends ListView so that, while mHasMfvFrameworkMod is true, over-scroll edge glows are finished
 * before every draw and vertical over-scroll deltas are damped. setOverScrollMode uses reflection
 * to read AbsListView's two EdgeEffect objects into this class's fields, and draw then finishes
 * those objects before delegating to the framework. overScrollBy scales deltaY by SCROLL_RATIO
 * before passing it on. When the flag is false, each override just calls the superclass.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.RemoteViews;

import java.lang.reflect.Field;

/**
 * ListView that, when the framework modification is present, suppresses the
 * edge glow and damps vertical over-scrolling.
 */
@RemoteViews.RemoteView
public class ListViewMFV extends android.widget.ListView {
    private static final String TAG = "ListViewMFV";
    /**
     * Damping factor for vertical over-scroll; a deltaY of 20 becomes (int) 9.0 = 9, and -5
     * becomes (int) -2.25 = -2.
     */
    private static final float SCROLL_RATIO = 0.45f;
    private boolean mHasMfvFrameworkMod = false;
    /**
     * Stays null until setOverScrollMode runs with the flag set and the reflection succeeds; draw
     * checks for null before using it.
     */
    private EdgeEffect mEdgeGlowTop;
    private EdgeEffect mEdgeGlowBottom;


    public ListViewMFV(Context context) {
        super(context);
        initListViewMFV();
    }

    public ListViewMFV(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListViewMFV();
    }

    public ListViewMFV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListViewMFV();
    }

    public ListViewMFV(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initListViewMFV();
    }

    public void initListViewMFV() {
    }

    @Override
    public void draw(Canvas canvas) {
        // Finishing the glows before super.draw stops any glow the framework started, so none is
        // drawn in that frame.
        if (mHasMfvFrameworkMod) {
            if (mEdgeGlowTop != null) {
                mEdgeGlowTop.finish();
            }
            if (mEdgeGlowBottom != null) {
                mEdgeGlowBottom.finish();
            }
        }
        super.draw(canvas);
    }

    @Override
    public void setOverScrollMode(int mode) {
        // The superclass call comes first so the reflective read sees the objects the new mode
        // left in AbsListView's fields.
        super.setOverScrollMode(mode);
        if (mHasMfvFrameworkMod) {
            // Grab the edge effects created by AbsListView so they can be finished before drawing
            try{
                Field field = AbsListView.class.getDeclaredField("mEdgeGlowTop");
                field.setAccessible(true);
                mEdgeGlowTop = (EdgeEffect) field.get(this);
                field = AbsListView.class.getDeclaredField("mEdgeGlowBottom");
                field.setAccessible(true);
                mEdgeGlowBottom = (EdgeEffect) field.get(this);
            } catch (Exception e) {
                // Any reflection failure is logged, and the previously held EdgeEffect values are
                // kept.
                Log.e(TAG, "setOverScrollMode e = " + e);
            }
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (mHasMfvFrameworkMod) {
            // The cast truncates toward zero, so |deltaY| of 1 or 2 yields 0. That result is
            // rejected below and the raw delta is kept, which means 2 stays 2 while 3 becomes 1.
            int toScroll = (int) (deltaY * SCROLL_RATIO);
            if (toScroll != 0) {
                deltaY = toScroll;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                isTouchEvent);
    }
}
