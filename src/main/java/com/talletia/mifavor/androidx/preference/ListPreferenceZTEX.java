package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.talletia.extres.R;

/**
 * List preference of the kit, inflated from XML with the same row style as {@link PreferenceZTE}.
 */
public class ListPreferenceZTEX extends ListPreference {

    public ListPreferenceZTEX(Context context, AttributeSet attrs) {
        // The theme's preferenceStyleMFS attribute supplies the default style in place of the list
        // preference's own.
        super(context, attrs, R.attr.preferenceStyleMFS);
    }
}
