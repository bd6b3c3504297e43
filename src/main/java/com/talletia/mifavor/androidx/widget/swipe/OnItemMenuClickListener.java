/*
 * Callback for a tap on a swipe menu button of a row.
 */
package com.talletia.mifavor.androidx.widget.swipe;

import android.view.View;

public interface OnItemMenuClickListener {
    void onItemClick(View view, SwipeMenuBridge menuBridge, int position);
}
