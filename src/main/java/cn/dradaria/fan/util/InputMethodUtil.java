/*
 * Hides the soft keyboard from the focused view of the given activity, and if the direct hide call
 * reports failure, falls back to toggling the input method instead.
 */
package cn.dradaria.fan.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {
    public static void closeInputMethod(Activity context) {
        // A null activity is ignored, and nothing happens when no view has focus.
        if (context != null) {
            InputMethodManager manager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager.isActive() && context.getCurrentFocus() != null) {
                boolean result = manager.hideSoftInputFromWindow(context
                        .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                if (result == false) {
                    manager.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

}
