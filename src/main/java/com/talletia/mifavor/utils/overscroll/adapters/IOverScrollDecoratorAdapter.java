package com.talletia.mifavor.utils.overscroll.adapters;

import android.view.View;

/**
 * Tells the decorator which view it moves and whether that view's content is at an edge.
 */
public interface IOverScrollDecoratorAdapter {
    /**
     * When the content fits without scrolling, both edge checks can be true at once.
     */
    View getView();

    /**
     * True when the content cannot scroll further towards its start.
     */
    boolean isInAbsoluteStart();

    /**
     * True when the content cannot scroll further towards its end.
     */
    boolean isInAbsoluteEnd();
}
