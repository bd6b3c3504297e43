package com.talletia.mifavor.widget;

import android.widget.PopupMenu;

/**
 * A placeholder wrapper: the constructor, show and setPopupWindowType do nothing.
 */
public class PopupMenuMifavor {
    public static final int TYPE_DISPLAY_OVERLAY = 2026;

    public PopupMenuMifavor(PopupMenu mPopupMenu) {
    }

    /**
     * Display the content view in a popup window at the specified position.
     * @param x The x location for where to place the popup window
     * @param y The y location for where to place the popup window
     */
    public void show(int x, int y) {
    }

    public void setPopupWindowType(int mType) {
    }
}
