/*
 * Draws a divider under preference rows and reserves room for it. For each row,
 * shouldDrawDividerBelow asks the row's PreferenceViewHolder whether a divider may go below and
 * the next visible row whether one may go above. getItemOffsets then adds the divider height below
 * the row, and onDrawOver paints the drawable in that gap, from the icon width to the list's right
 * edge. setDivider resets the height to the drawable's own, so setDividerHeight must come after it
 * to keep its value.
 */
package com.talletia.mifavor.androidx.preference;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider below each preference row that allows one; the line starts after the icon
 * width.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private int mDividerHeight;
    private boolean mAllowDividerAfterLastItem = true;
    private int mIconWidth;

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a drawable nothing is painted, but getItemOffsets still reserves whatever
        // mDividerHeight holds.
        if (mDivider == null) {
            return;
        }
        final int childCount = parent.getChildCount();
        final int width = parent.getWidth();
        for (int childViewIndex = 0; childViewIndex < childCount; childViewIndex++) {
            final View view = parent.getChildAt(childViewIndex);
            if (shouldDrawDividerBelow(view, parent)) {
                // getY includes the row's translation, so the line follows animating rows; a row
                // at y 120 and 56 px tall gets its line starting at 176.
                int top = (int) view.getY() + view.getHeight();
                mDivider.setBounds(mIconWidth, top, width, top + mDividerHeight);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (shouldDrawDividerBelow(view, parent)) {
            outRect.bottom = mDividerHeight;
        }
    }

    private boolean shouldDrawDividerBelow(View view, RecyclerView parent) {
        final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        final boolean dividerAllowedBelow = holder instanceof PreferenceViewHolder
                && ((PreferenceViewHolder) holder).isDividerAllowedBelow();
        if (!dividerAllowedBelow) {
            return false;
        }
        // Only the last attached child falls back to this flag; with 5 children, index 4 is not
        // below 4, so the flag decides, though that child need not be the adapter's last item.
        boolean nextAllowed = mAllowDividerAfterLastItem;
        int index = parent.indexOfChild(view);
        if (index < parent.getChildCount() - 1) {
            final View nextView = parent.getChildAt(index + 1);
            final RecyclerView.ViewHolder nextHolder = parent.getChildViewHolder(nextView);
            nextAllowed = nextHolder instanceof PreferenceViewHolder
                    && ((PreferenceViewHolder) nextHolder).isDividerAllowedAbove();
        }
        return nextAllowed;
    }

    public void setDivider(Drawable divider) {
        // A null drawable sets the height to 0, so no space is reserved.
        mDividerHeight = divider != null ? divider.getIntrinsicHeight() : 0;
        mDivider = divider;
    }

    public void setDividerHeight(int dividerHeight) {
        mDividerHeight = dividerHeight;
    }

    public void setAllowDividerAfterLastItem(boolean allowDividerAfterLastItem) {
        mAllowDividerAfterLastItem = allowDividerAfterLastItem;
    }

    /**
     * Width in pixels of the row icon; the divider starts after it.
     */
    public void setIconWidth(int iconWidth) {
        mIconWidth = iconWidth;
    }
}
