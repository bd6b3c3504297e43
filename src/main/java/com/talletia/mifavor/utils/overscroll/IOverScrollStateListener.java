package com.talletia.mifavor.utils.overscroll;

/**
 * Told each time the decorator changes state (see IOverScrollDecor.getCurrentState).
 */
public interface IOverScrollStateListener {
    /**
     * oldState and newState take the 0 to 3 values of getCurrentState.
     */
    void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
