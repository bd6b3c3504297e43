package com.talletia.mifavor.androidx.widget.swipe;

/**
 * One button of a row's swipe menu: its title and background colour.
 */
public class SwipeMenuItem {
    private final CharSequence mTitle;
    private final int mBackgroundColor;

    /**
     * The colour is a packed ARGB int used as the button background; the title is drawn in white.
     */
    public SwipeMenuItem(CharSequence title, int backgroundColor) {
        mTitle = title;
        mBackgroundColor = backgroundColor;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }
}
