/*
 * A view that shows itself as a small overlay window at the bottom centre of the screen.
 * addRemoveTips adds or removes it through the WindowManager, with mAdd recording whether it is
 * attached. A Back press removes it.
 */
package cn.dradaria.fan.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.dradaria.fan.R;
import cn.dradaria.fan.util.FLog;

public class FanTips extends FrameLayout {
    private static final String TAG = "FanTips";

    private WindowManager.LayoutParams mLp;
    private WindowManager mWindowManager;
    private boolean mAdd;

    public FanTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initParams() {
        mWindowManager = (WindowManager) getContext().
                getSystemService(Context.WINDOW_SERVICE);

        // An application overlay window needs the draw-over-apps permission, which addRemoveTips
        // checks; because the window is not focusable, touches outside it reach the windows below.
        mLp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, PixelFormat.TRANSLUCENT);

        mLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mLp.width = getResources().getDimensionPixelSize(R.dimen.nubia_fan_tips_width);
        mLp.height = getResources().getDimensionPixelSize(R.dimen.nubia_fan_tips_height);
        // Takes the orientation of the activity beneath instead of forcing one.
        mLp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        mLp.setTitle("FanTips");
    }

    public void addRemoveTips(boolean addRemove) {
        // Repeating the current state does nothing, which keeps addView from being called on a
        // view that is already added.
        if (addRemove == mAdd) {
            return;
        }
        // The permission is checked only when adding, and mAdd changes only after the check, so a
        // refused add leaves the state false.
        if (addRemove && !Settings.canDrawOverlays(getContext())) {
            FLog.i(TAG, "addRemoveTips: It can't draw overlay on other application.");
            return;
        }
        mAdd = addRemove;
        if (mAdd) {
            mWindowManager.addView(FanTips.this, mLp);
        } else {
            mWindowManager.removeView(FanTips.this);
        }
    }

    public boolean isAdd() {
        return mAdd;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first event of a Back press is handled, and both its down and up events are
        // consumed even when the tips are not shown; the up event finds mAdd false and removes
        // nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            FLog.i(TAG, "dispatchKeyEvent =" + event.getKeyCode());
            if (isAdd()) {
                addRemoveTips(false);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
