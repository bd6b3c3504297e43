/*
 * Fills the menu for each bound row; an empty menu shows no buttons.
 */
package com.talletia.mifavor.androidx.widget.swipe;

public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu swipeLeftMenu, int position);

}
