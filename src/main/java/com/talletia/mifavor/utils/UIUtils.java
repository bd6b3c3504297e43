package com.talletia.mifavor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import com.talletia.extres.R;

/**
 * Screen and bar helpers shared by the kit's activities.
 */
public class UIUtils {

    /**
     * True when the context shows on the out-screen: any display other than the main one.
     */
    public static boolean isOutScreen(Context context) {
        // For an activity this is the display its window is on, so a secondary display gives a
        // non-default id.
        Display display = context.getSystemService(WindowManager.class).getDefaultDisplay();
        return display != null && display.getDisplayId() != Display.DEFAULT_DISPLAY;
    }

    /**
     * Tints the icons of the menu with the bar's text colour.
     */
    public static void setMenuIconColor(Context context, Menu menu) {
        int color = context.getColor(R.color.mfv_common_acb_txt);
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate keeps the tint off other users of the same drawable resource, which share
                // its state.
                icon.mutate().setTint(color);
            }
        }
    }

    /**
     * Gives the contextual action bar the kit's bar colour.
     */
    public static void customActionMode(Activity activity) {
        // Looks the framework id up by name; 0 means no such id and the bar is left alone.
        int id = activity.getResources().getIdentifier("action_mode_bar", "id", "android");
        View bar = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
        // Null while no such view is in the decor; then nothing changes.
        if (bar != null) {
            bar.setBackgroundColor(activity.getColor(R.color.mfv_common_sk_bg));
        }
    }
}
