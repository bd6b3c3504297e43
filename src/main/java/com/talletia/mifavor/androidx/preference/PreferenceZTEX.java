package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The kit's row preference under the name the pages use; it is {@link PreferenceZTE}.
 */
public class PreferenceZTEX extends PreferenceZTE {

    /**
     * Adds no behaviour; both constructors pass straight to PreferenceZTE.
     */
    public PreferenceZTEX(Context context) {
        super(context);
    }

    public PreferenceZTEX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
