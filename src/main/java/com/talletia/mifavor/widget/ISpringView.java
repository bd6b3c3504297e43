package com.talletia.mifavor.widget;

import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * A scrolling view of the kit whose over-scroll springs (see BaseOverScrollBounceEffectDecorator)
 * and which may scroll under a sink title bar: an AppBarLayout in the CoordinatorLayout above it.
 */
public interface ISpringView {

    /**
     * Whether the bounce effect moves this view at all.
     */
    boolean getUseSpring();

    default boolean isSupportSink() {
        // The cast means only a View may implement this interface. This is true when a bar exists,
        // even one that cannot collapse.
        return findSinkBar((View) this) != null;
    }

    /**
     * True when the sink bar cannot collapse (nothing in it scrolls).
     */
    default boolean isDisableSink() {
        AppBarLayout bar = findSinkBar((View) this);
        return bar != null && bar.getTotalScrollRange() == 0;
    }

    /**
     * True when the sink bar is fully collapsed.
     */
    default boolean isCollapsed() {
        AppBarLayout bar = findSinkBar((View) this);
        // The bar's top goes negative as it collapses. For example, with a range of 200 it is
        // collapsed at a top of -200 or less.
        return bar != null && bar.getTop() <= -bar.getTotalScrollRange();
    }

    /**
     * Which drags the view keeps for itself instead of bouncing: 0 all, -1 those towards the
     * start, -2 those towards the end. The kit's views bounce at both ends (1).
     */
    default int getInterruptSlideDirection() {
        return 1;
    }

    private static AppBarLayout findSinkBar(View view) {
        ViewParent parent = view.getParent();
        // The climb stops at the nearest CoordinatorLayout, so an outer one is never searched. It
        // also stops at the window root, which is not a View.
        while (parent instanceof View && !(parent instanceof CoordinatorLayout)) {
            parent = parent.getParent();
        }
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout coordinator = (CoordinatorLayout) parent;
            // Only direct children are checked, and the first AppBarLayout found is used.
            for (int i = 0; i < coordinator.getChildCount(); i++) {
                if (coordinator.getChildAt(i) instanceof AppBarLayout) {
                    return (AppBarLayout) coordinator.getChildAt(i);
                }
            }
        }
        return null;
    }
}
