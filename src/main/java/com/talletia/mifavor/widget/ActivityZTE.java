/*
 * Base activity that hands screen chrome to an ActivityCommon helper and switches its behaviour on
 * whether UIUtils reports an out-screen display. onCreate creates the helper, and the setters that
 * check for a null helper do nothing until then. On out-screen, the title, back, edit and delete
 * views come from the helper's own bar. Elsewhere the multi-argument setTitle overloads return
 * early, and the one-argument form falls back to the framework title. onResume reapplies
 * fits-system-windows unless setAutoFits(false) was called first.
 */
package com.talletia.mifavor.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.mifavor.utils.UIUtils;

public class ActivityZTE extends Activity implements MfvActivity {
	private static final String TAG = "ActivityZTE";
	private ActivityCommon mActivityCommon;
	/**
	 * Assigned only in onCreate, so every title and back-press branch sees the value read at
	 * creation time.
	 */
	private boolean mIsOutScreen = false;
	/**
	 * Read in onResume, so a subclass must call setAutoFits before its first resume for the change
	 * to take effect then.
	 */
	private boolean mIsAutoFits = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the helper exists, since the title overloads and onBackPressed branch on it.
		mIsOutScreen = UIUtils.isOutScreen(this);
		mActivityCommon = new ActivityCommon(this);
		mActivityCommon.onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIsAutoFits) {
			// Runs on every resume, not only the first, and calls the helper's version rather than
			// this class's setAutoFitsSystemWindows.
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
	public void onActionModeStarted(ActionMode mode){
	    super.onActionModeStarted(mode);
	    UIUtils.customActionMode(this);
	}

	/**
	 * Guard matters because the helper is null until onCreate runs.
	 */
	protected void setFitsSystemWindows(View view) {
		if (null != mActivityCommon) {
			mActivityCommon.setFitsSystemWindows(view);
		}
	}

	protected void setAutoFits(boolean autoFits) {
		mIsAutoFits = autoFits;
	}

	protected void setAutoFitsSystemWindows() {
		// Walks from the decor view to android.R.id.content to its first child, which is the root
		// of the content layout. A null at any step silently skips the call.
		View decorView = getFromDecor();
		Log.e(TAG, "set Auto Fits System Windows in. DecorView=" + decorView);
		if (decorView != null) {
			ViewGroup content = decorView.findViewById(android.R.id.content);
			Log.d(TAG, "set Auto Fits System Windows. content=" + content);
			if (null != content) {
				View myLayout = content.getChildAt(0);
				Log.d(TAG, "set Auto Fits System Windows. myLayout=" + myLayout);
				setFitsSystemWindows(myLayout);
			}
		}
	}

	protected void setMargin(View view) {
		int status_bar_height = 0;
		// If the status_bar_height dimen is not found, the height stays 0 and the top margin is
		// set to 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    	if (resourceId > 0) {
    		status_bar_height = getResources().getDimensionPixelSize(resourceId);
    	}
    	if (view != null) {
        	// The cast requires the view's parent to be a LinearLayout; only the top margin is
        	// replaced and the others are kept.
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        	params.setMargins(params.leftMargin, status_bar_height, params.rightMargin, params.bottomMargin);
        	view.setLayoutParams(params);
    	}
	}
	protected void setDisplayHomeAsUpEnabled(boolean isEnable) {
		
		if (null != mActivityCommon) {
			ImageView backIcon = mActivityCommon.getOutscreenBackIcon();
			if (null != backIcon) {
				backIcon.setVisibility(isEnable ? View.VISIBLE : View.GONE);
				// Tapping calls onBackPressed, which on out-screen also finishes the activity.
				backIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
		}
	}

	protected void setDeleteMenuEnabled(boolean isEnable, View.OnClickListener listener) {
		if (null != mActivityCommon) {
			ImageView deleteIcon = mActivityCommon.getOutscreenDeleteIcon();
			if (deleteIcon != null) {
				deleteIcon.setVisibility(isEnable ? View.VISIBLE : View.GONE);
				// The listener is attached even when the icon is hidden.
				deleteIcon.setOnClickListener(listener);
			}
			
		}
	}

	protected void setEditMenuEnabled(boolean isEnable, View.OnClickListener onClickListener) {
		if (null != mActivityCommon) {
			ImageView editIcon = mActivityCommon.getOutscreenEditIcon();
			if (null != editIcon) {
				editIcon.setVisibility(isEnable ? View.VISIBLE : View.GONE);
				editIcon.setOnClickListener(onClickListener);
			}
			
		}
		
	}

	protected void setTitle(String title) {
		if (mActivityCommon != null && mIsOutScreen) {
			TextView titleView = mActivityCommon.getOutscreenPrimaryTitle();
			if (titleView != null) {
				titleView.setText(title);
			} else {
                // When the title view is missing, the helper adds its bar and the lookup is
                // retried once; if it is still null, the title is dropped.
                mActivityCommon.addActionbar();
                titleView = mActivityCommon.getOutscreenPrimaryTitle();
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
		}else{
			super.setTitle(title);
		}
	}

	protected void setTitle(String title, boolean homeAsUp) {
		// Unlike the one-argument setTitle, these overloads do nothing off out-screen.
		if(!mIsOutScreen){
			Log.d(TAG,"setTitle, do nothing.. mIsOutScreen=" + mIsOutScreen);
			return;
		}
		setTitle(title);
		setDisplayHomeAsUpEnabled(homeAsUp);
	}

	protected void setTitle(String title, boolean homeAsUp, boolean deleteEnabled,
			View.OnClickListener onClickListener) {
		if(!mIsOutScreen){
			Log.d(TAG,"setTitle. do nothing.... mIsOutScreen=" + mIsOutScreen);
			return;
		}
		setTitle(title);
		setDisplayHomeAsUpEnabled(homeAsUp);
		setDeleteMenuEnabled(deleteEnabled,onClickListener);
	}

	protected void setTitle(String title, boolean homeAsUp, boolean editEnabled,
			View.OnClickListener onEditClickListener, boolean deleteEnabled,
			View.OnClickListener onDeleteClickListener) {
		if(!mIsOutScreen){
			Log.d(TAG,"setTitle. do nothing...... mIsOutScreen=" + mIsOutScreen);
			return;
		}

		setTitle(title);
		setDisplayHomeAsUpEnabled(homeAsUp);
		setEditMenuEnabled(editEnabled,onEditClickListener);
		setDeleteMenuEnabled(deleteEnabled,onDeleteClickListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(mIsOutScreen){
			// On out-screen, the activity is also finished explicitly after the default back
			// handling.
			ActivityZTE.this.finish();
		}
		
	}

}
