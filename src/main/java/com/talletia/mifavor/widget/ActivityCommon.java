package com.talletia.mifavor.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.extres.R;
import com.talletia.mifavor.utils.UIUtils;

/**
 * What the kit's activities share: the window fitting and, on the out-screen, the kit's own bar
 * (back, title, edit and delete) in place of the platform action bar.
 */
public class ActivityCommon {
    private Activity mActivity;
    private View mOutscreenBar;

    public ActivityCommon(Activity activity) {
        mActivity = activity;
    }

    public void onCreate() {
        // Only on a non-default display does the kit's bar replace the platform one.
        if (UIUtils.isOutScreen(mActivity)) {
            addActionbar();
        }
    }

    public void onDestroy() {
        // Drops the bar reference; after this every getter returns null.
        mOutscreenBar = null;
    }

    public View getFromDecor() {
        return mActivity.getWindow().getDecorView();
    }

    /**
     * Lets the root of the activity's layout keep clear of the system bars.
     */
    public void setAutoFitsSystemWindows() {
        // android.R.id.content holds what setContentView set; its first child is the layout's
        // root.
        ViewGroup content = getFromDecor().findViewById(android.R.id.content);
        if (content != null) {
            setFitsSystemWindows(content.getChildAt(0));
        }
    }

    public void setFitsSystemWindows(View view) {
        if (view != null) {
            view.setFitsSystemWindows(true);
            // Asks for insets again so the new setting applies without waiting for the next inset
            // change.
            view.requestApplyInsets();
        }
    }

    /**
     * Puts the out-screen bar above the content, once, and hides the platform action bar.
     */
    public void addActionbar() {
        // A second call would add a second bar, so it returns once one exists.
        if (mOutscreenBar != null) {
            return;
        }
        View content = getFromDecor().findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) content.getParent();
        // Inflated with the parent for its layout params but not attached, so it can be inserted
        // at a chosen index.
        mOutscreenBar = LayoutInflater.from(mActivity).inflate(R.layout.mfv_outscreen_actionbar, parent, false);
        // Inserted at content's index, so the bar comes just before content in the parent's child
        // order.
        parent.addView(mOutscreenBar, parent.indexOfChild(content));
        // Only the platform action bar is hidden here.
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Null until addActionbar has run, so on the main display and after onDestroy.
     */
    public TextView getOutscreenPrimaryTitle() {
        return mOutscreenBar == null ? null : mOutscreenBar.findViewById(R.id.outscreen_title);
    }

    public ImageView getOutscreenBackIcon() {
        return mOutscreenBar == null ? null : mOutscreenBar.findViewById(R.id.outscreen_back);
    }

    public ImageView getOutscreenEditIcon() {
        return mOutscreenBar == null ? null : mOutscreenBar.findViewById(R.id.outscreen_edit);
    }

    public ImageView getOutscreenDeleteIcon() {
        return mOutscreenBar == null ? null : mOutscreenBar.findViewById(R.id.outscreen_delete);
    }
}
