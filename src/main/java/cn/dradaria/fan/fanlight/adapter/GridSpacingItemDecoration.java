/*
 * Adds a top gap above RecyclerView items, chosen by their adapter position and the configured
 * span count.
 */
package cn.dradaria.fan.fanlight.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int verticalSpacing;
    public GridSpacingItemDecoration(int spanCount, int verticalSpacing) {
        this.spanCount = spanCount;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        // Positions that are multiples of spanCount get no top gap. With spanCount 3, positions 0,
        // 3 and 6 get 0, while 1, 2, 4 and 5 get verticalSpacing. A spanCount of 0 throws
        // ArithmeticException. NO_POSITION (-1) gives -1 % 3 = -1, so it gets the gap.
        if (childAdapterPosition % spanCount != 0) {
            outRect.top = verticalSpacing;
        }
    }
}
