/*
 * Holds the adapter position of the row whose menu was clicked, unchanged after construction.
 */
package com.talletia.mifavor.androidx.widget.swipe;

public class SwipeMenuBridge {
    private final int mPosition;

    public SwipeMenuBridge(int position) {
        this.mPosition = position;
    }

    public int getPosition() {
        return this.mPosition;
    }

}
