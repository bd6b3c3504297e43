package com.talletia.mifavor.androidx.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.talletia.mifavor.widget.ISpringView;

/**
 * The kit's list: an AndroidX RecyclerView that can scroll with a spring effect.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView implements ISpringView {
    /**
     * On by default; getUseSpring reports it for ISpringView.
     */
    private boolean mUseSpring = true;
    private boolean mItemViewSwipeEnabled = true;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets whether this list uses the spring (bounce) animation when scrolled past its ends.
     */
    public void setUseSpring(boolean useSpring) {
        // Only changes what getUseSpring returns; nothing is redrawn here.
        mUseSpring = useSpring;
    }

    @Override
    public boolean getUseSpring() {
        return mUseSpring;
    }

    /**
     * Sets whether rows may be swiped away; the swipe-menu adapter turns it off, so a swipe
     * opens the row's menu.
     */
    public void setItemViewSwipeEnabled(boolean enabled) {
        mItemViewSwipeEnabled = enabled;
    }
}
