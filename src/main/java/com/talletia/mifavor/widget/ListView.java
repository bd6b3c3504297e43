package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The kit's damped list (ListViewMFV), whose over-scroll springs (see ISpringView).
 */
public class ListView extends ListViewMFV implements ISpringView {

    public ListView(Context context, AttributeSet attrs) {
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
