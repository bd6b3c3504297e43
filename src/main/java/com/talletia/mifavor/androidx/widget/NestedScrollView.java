package com.talletia.mifavor.androidx.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.talletia.mifavor.widget.ISpringView;

/**
 * The kit's nested scrolling container, whose over-scroll springs (see ISpringView).
 */
public class NestedScrollView extends androidx.core.widget.NestedScrollView implements ISpringView {

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean getUseSpring() {
        // Always on; unlike the kit's RecyclerView there is no setter to turn the spring off.
        return true;
    }
}
