/*
 * Fragment-based activity that hands its lifecycle steps to an ActivityCommon helper created in
 * onCreate. It applies UIUtils styling to option-menu icons and to action modes, and by default
 * asks the helper on each resume to fit system windows.
 */
package com.talletia.mifavor.widget;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talletia.mifavor.utils.UIUtils;

public class FragmentActivityZTE extends FragmentActivity implements MfvActivity {
    private ActivityCommon mActivityCommon;
    /**
     * Defaults to true; change it through setAutoFits before onResume for it to take effect on
     * that resume.
     */
    private boolean mIsAutoFits = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityCommon = new ActivityCommon(this);
        mActivityCommon.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsAutoFits) {
            mActivityCommon.setAutoFitsSystemWindows();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        UIUtils.setMenuIconColor(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View getFromDecor() {
        return mActivityCommon.getFromDecor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityCommon.onDestroy();
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        UIUtils.customActionMode(this);
    }

    protected void setFitsSystemWindows(View v) {
        // The helper exists only after onCreate, so calls made earlier are ignored.
        if (mActivityCommon != null) {
            mActivityCommon.setFitsSystemWindows(v);
        }
    }

    protected void setAutoFits(boolean isAutoFits) {
        mIsAutoFits = isAutoFits;
    }
}
