package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The kit's scrolling container, whose over-scroll springs (see ISpringView).
 */
public class ScrollView extends android.widget.ScrollView implements ISpringView {

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always springs. The sink and slide-direction defaults of ISpringView are kept.
     */
    @Override
    public boolean getUseSpring() {
        return true;
    }
}
