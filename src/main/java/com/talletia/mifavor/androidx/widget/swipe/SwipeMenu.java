package com.talletia.mifavor.androidx.widget.swipe;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu a SwipeMenuCreator fills for one row; it opens from the row's end.
 */
public class SwipeMenu {
    private final SwipeMenuLayout mSwipeMenuLayout;
    private final List<SwipeMenuItem> mSwipeMenuItems = new ArrayList<>();

    public SwipeMenu(SwipeMenuLayout swipeMenuLayout) {
        mSwipeMenuLayout = swipeMenuLayout;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mSwipeMenuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the live list in insertion order, which is the order the buttons are laid out
        // in.
        return mSwipeMenuItems;
    }

    public boolean hasMenuItems() {
        return !mSwipeMenuItems.isEmpty();
    }

    /**
     * The items stand side by side.
     */
    public int getOrientation() {
        return LinearLayout.HORIZONTAL;
    }
}
