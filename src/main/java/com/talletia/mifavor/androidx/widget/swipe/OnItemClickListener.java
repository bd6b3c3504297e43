/*
 * Callback for a tap on a row's content, with its adapter position.
 */
package com.talletia.mifavor.androidx.widget.swipe;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
