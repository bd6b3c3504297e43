package com.talletia.mifavor.androidx.preference;

import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

/**
 * Adapter of the kit's preference list: the AndroidX one, with an icon size that every bound row
 * takes.
 */
public class PreferenceGroupAdapter extends androidx.preference.PreferenceGroupAdapter {
    /**
     * -1 keeps the size the row layout gives its icon.
     */
    private int mIconWidth = -1;
    private int mIconHeight = -1;

    public PreferenceGroupAdapter(PreferenceScreen preferenceScreen) {
        super(preferenceScreen);
    }

    /**
     * Sets the icon size, in pixels, of the rows bound from now on.
     */
    public void setIconSize(int width, int height) {
        mIconWidth = width;
        mIconHeight = height;
        // Rebinds every bound row, so rows already on screen take the new size too.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        View icon = holder.findViewById(android.R.id.icon);
        // The size applies only when both values are set; -1 in either keeps the layout's size.
        if (icon != null && mIconWidth != -1 && mIconHeight != -1) {
            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            lp.width = mIconWidth;
            lp.height = mIconHeight;
            icon.setLayoutParams(lp);
        }
    }
}
