/*
 * Mirrors the keyguard setting into mIsScreenUnlocked through a ContentObserver running on the
 * given handler. Each callback re-reads the setting and hands the result to the FanController,
 * even when the value has not changed since the last read. The constructor registers the observer
 * and calls it once by hand, so the controller hears the current state at startup.
 */
package cn.dradaria.fan.request;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import cn.dradaria.fan.policy.FanController;
import cn.dradaria.fan.util.Constants;
import cn.dradaria.fan.util.FLog;

import java.io.PrintWriter;

/**
 * Tells the controller whether the screen is unlocked (keyguard_is_showing is 0).
 */
public class ScreenLockRequest extends FanRequest {
    private static final String LOG_TAG = "ScreenLockRequest";
    private ScreenLockObserver mObserver;
    /**
     * Stays false only until init runs the first read.
     */
    private boolean mIsScreenUnlocked = false;

    public ScreenLockRequest(FanController controller, Context context, Handler handler) {
        super(controller, context, handler);
        this.name = LOG_TAG;
        init();
    }

    private void init() {
        mObserver = new ScreenLockObserver(mHandler);
        // notifyForDescendants false: only this exact URI fires the observer.
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Constants.SETTING_KEYGUARD_STATUS), false, mObserver);
        // Initial read runs the observer by hand, and notifies the controller.
        mObserver.onChange(true, Settings.System.getUriFor(Constants.SETTING_KEYGUARD_STATUS));
    }

    private boolean isScreenUnlocked() {
        // A missing setting reads as 0 and counts as unlocked; any nonzero value, such as 1,
        // counts as locked.
        return Settings.System.getInt(mContext.getContentResolver(), Constants.SETTING_KEYGUARD_STATUS, 0) == 0;
    }

    private void updateScreenLockState() {
        FLog.d(LOG_TAG, "updateScreenLockState, isScreenUnlocked:" + mIsScreenUnlocked);
        // Sent on every observer call, without comparing against the previous value.
        mFanController.notifyScreenLockStateChanged(mIsScreenUnlocked);
    }

    private class ScreenLockObserver extends ContentObserver {

        public ScreenLockObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The URI is not checked, because this is the only URI the observer is registered for.
            mIsScreenUnlocked = isScreenUnlocked();
            FLog.d(LOG_TAG, "[onChange] isScreenUnlocked:" + mIsScreenUnlocked);
            updateScreenLockState();
        }
    }

    @Override
    public void dump(PrintWriter writer) {
        writer.println(LOG_TAG + ":");
        writer.println("\t mIsScreenUnlocked = " + mIsScreenUnlocked);
        writer.println("");
    }
}
