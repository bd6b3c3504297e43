/*
 * Builds a row's swipe menu as a horizontal line of text buttons, one per SwipeMenuItem, with
 * white titles on the item's colour, and passes each tap to the listener with the row's current
 * adapter position.
 */
package com.talletia.mifavor.androidx.widget.swipe;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the buttons of a row's swipe menu, each ITEM_WIDTH wide.
 */
public class SwipeMenuView extends LinearLayout {
    public final int ITEM_WIDTH;

    public SwipeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 72 dp rounded to the nearest pixel; at density 2.625 that is 189 px.
        ITEM_WIDTH = (int) (72 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Replaces the buttons with the menu's items; a tap tells the listener the holder's position.
     */
    public void createMenu(final RecyclerView.ViewHolder holder, SwipeMenu swipeMenu,
                           final OnItemMenuClickListener listener) {
        // Clearing first lets a recycled row be filled again without keeping its old buttons.
        removeAllViews();
        for (SwipeMenuItem item : swipeMenu.getMenuItems()) {
            TextView button = new TextView(getContext());
            button.setText(item.getTitle());
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundColor(item.getBackgroundColor());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time rather than bind time, so it follows the row if items moved
                    // since it was bound.
                    int position = holder.getAdapterPosition();
                    listener.onItemClick(v, new SwipeMenuBridge(position), position);
                }
            });
            addView(button, new LayoutParams(ITEM_WIDTH, LayoutParams.MATCH_PARENT));
        }
    }
}
