package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The kit's grid, whose over-scroll springs (see ISpringView).
 */
public class GridView extends android.widget.GridView implements ISpringView {

    public GridView(Context context, AttributeSet attrs) {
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
