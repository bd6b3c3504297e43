/*
 * Callback for a long press on a row, with its adapter position.
 */
package com.talletia.mifavor.androidx.widget.swipe;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position);
}
