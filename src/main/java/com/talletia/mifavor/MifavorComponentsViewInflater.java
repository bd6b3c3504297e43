/*
 * Returns a plain AppCompatButton for button tags instead of the MaterialButton that the Material
 * inflater would otherwise create.
 */
package com.talletia.mifavor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.theme.MaterialComponentsViewInflater;

public class MifavorComponentsViewInflater extends MaterialComponentsViewInflater {
    @Override
    protected AppCompatButton createButton(Context context, AttributeSet attrs) {
        return new AppCompatButton(context, attrs);
    }
}
