package com.talletia.mifavor.utils.overscroll;

/**
 * Told of every offset the decorator gives the view while it is dragged.
 */
public interface IOverScrollUpdateListener {
    /**
     * state is the current getCurrentState value; offset is the one just given to the view.
     */
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
