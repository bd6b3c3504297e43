package cn.dradaria.fan.util;

import android.content.Context;

public class DimensUtil {
    /** dp to whole pixels of the context's display, rounded. */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel. Example: 10 dp at density 2.75
        // is 27.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
