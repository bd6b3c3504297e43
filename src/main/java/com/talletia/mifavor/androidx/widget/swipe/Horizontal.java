/*
 * Wraps a swipe menu view and answers geometry questions for it. Widths come from the child count
 * and SwipeMenuView.ITEM_WIDTH, not from measured sizes. Any other view type reports zero children
 * and zero widths.
 */
package com.talletia.mifavor.androidx.widget.swipe;

import android.view.View;
import android.view.ViewGroup;

class Horizontal {

    private static final String TAG = "Z#SwipeHorizontal";
    private View mMenuView;

    public Horizontal(View menuView) {
        this.mMenuView = menuView;
    }


    /**
     * With w=1000, a menu 300 wide and x=650, this gives 650 < 700, so true.
     */
    public boolean isClickOnContentView(int w, float x) {
        return x < w - getMenuView().getWidth();
    }

    public boolean onlyOneMenu() {
        return this.mMenuView instanceof ViewGroup && 1 == ((ViewGroup) this.mMenuView).getChildCount();
    }

    public int getChildCount() {
        if (this.mMenuView instanceof SwipeMenuView) {
            return ((SwipeMenuView) this.mMenuView).getChildCount();
        }
        return 0;
    }

    public View getMenuView() {
        return this.mMenuView;
    }


    /**
     * With 3 children and an ITEM_WIDTH of 200, this gives 600, even before layout.
     */
    public int getMenuWidth() {
        if (this.mMenuView instanceof SwipeMenuView) {
            return getChildCount() * ((SwipeMenuView) this.mMenuView).ITEM_WIDTH;
        }
        return 0;
    }

    public int getItemWidth() {
        if (this.mMenuView instanceof SwipeMenuView) {
            return ((SwipeMenuView) this.mMenuView).ITEM_WIDTH;
        }
        return 0;
    }
}
