package com.talletia.mifavor.utils.overscroll;

/**
 * Listeners that ignore what they are told, used while no listener is set.
 */
public interface ListenerStubs {

    /**
     * Empty bodies, so calling either stub has no effect.
     */
    class OverScrollStateListenerStub implements IOverScrollStateListener {
        @Override
        public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {
        }
    }

    class OverScrollUpdateListenerStub implements IOverScrollUpdateListener {
        @Override
        public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
        }
    }
}
