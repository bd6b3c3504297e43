package com.talletia.mifavor.utils.overscroll;

import android.view.View;

/**
 * An over-scroll effect attached to a view: its state, its listeners and its release.
 */
public interface IOverScrollDecor {
    View getView();

    /**
     * State changes and offsets go to these listeners; ListenerStubs stand in while none is set.
     */
    void setOverScrollStateListener(IOverScrollStateListener listener);

    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);

    /**
     * 0 idle, 1 dragged from the start edge, 2 dragged from the end edge, 3 bouncing back.
     */
    int getCurrentState();

    boolean getIsBeingDragged();

    boolean getIsInsitu();

    /**
     * Stops the bounce-back and forgets the recorded velocity.
     */
    void detach();
}
