/*
 * Watches two Settings.System values, the fast-charging type and the charging auto-fan switch,
 * through one ContentObserver that runs on the handler passed in. Each callback re-reads the
 * changed value into its cached field, then runs updateQuickChargeState, which combines both
 * fields through isQuickChargingFan. Only a change of that combined value reaches the
 * FanController, and it also shows or dismisses QuickChargeTips on the main looper. The
 * constructor registers the observer and then calls it once for each URI, so the cache and the
 * controller start from the current settings. dump prints the cached fields and the combined
 * value.
 */
package cn.dradaria.fan.request;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import cn.dradaria.fan.policy.FanController;
import cn.dradaria.fan.util.Constants;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.view.QuickChargeTips;

import java.io.PrintWriter;

/**
 * Tells the controller whether quick charging runs the fan: a fast-charging type is set while the
 * charging auto-fan switch is on.
 */
public class QuickChargeRequest extends FanRequest {
    private static final String LOG_TAG = "QuickChargeRequest";
    private QuickChargeObserver mObserver;
    private boolean mIsQuickCharging = false;
    /**
     * Starts true to match the default of 1 in isChargingAutoEnable, so a switch that was never
     * written counts as on.
     */
    private boolean mIsChargingAutoEnable = true;
    /**
     * The value last sent to the controller; starting false means the first true seen is a
     * transition and gets sent.
     */
    private boolean mLastIsQuickChargingFan = false;
    private QuickChargeTips mQuickChargeTips;

    public QuickChargeRequest(FanController controller, Context context, Handler handler) {
        super(controller, context, handler);
        this.name = LOG_TAG;
        init();
    }

    private void init() {
        // The tips get their own main-looper handler, apart from mHandler, which may run on
        // another thread.
        mQuickChargeTips = new QuickChargeTips(mContext, new Handler(Looper.getMainLooper()), this);
        // Observer callbacks, and so every state update, run on mHandler.
        mObserver = new QuickChargeObserver(mHandler);
        // With notifyForDescendants false, only this exact URI fires the observer.
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Constants.SETTING_NUBIA_FAST_CHARGING), false, mObserver);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Constants.SETTING_CHARGING_AUTO_ENABLE), false, mObserver);
        // Initial reads run the observer by hand so state is correct before any change arrives.
        mObserver.onChange(true, Settings.System.getUriFor(Constants.SETTING_NUBIA_FAST_CHARGING));
        mObserver.onChange(true, Settings.System.getUriFor(Constants.SETTING_CHARGING_AUTO_ENABLE));
    }

    private boolean isQuickCharging() {
        // Any nonzero charging type counts as fast charging.
        return Settings.System.getInt(mContext.getContentResolver(), Constants.SETTING_NUBIA_FAST_CHARGING, 0) != 0;
    }

    private boolean isChargingAutoEnable() {
        // Only exactly 1 counts as on; a missing setting reads as 1, any other stored value as
        // off.
        return Settings.System.getInt(mContext.getContentResolver(), Constants.SETTING_CHARGING_AUTO_ENABLE, 1) == 1;
    }

    public boolean isQuickChargingFan() {
        // Both must hold. Example: type 0 gives false whatever the switch says; type 3 with the
        // switch at 1 gives true.
        return mIsChargingAutoEnable && mIsQuickCharging;
    }

    private void updateQuickChargeState() {
        FLog.d(LOG_TAG, "updateQuickChargeState, isQuickChargingFan:"
                + mLastIsQuickChargingFan + " -> " + isQuickChargingFan()
                + " isQuickCharging:" + mIsQuickCharging
                + " isChargingAutoEnable:" + mIsChargingAutoEnable);
        // The controller hears only real transitions, so the startup sound plays once per start.
        if (mLastIsQuickChargingFan == isQuickChargingFan()) {
            return;
        }
        // Stored before the controller is told, so the next callback compares against the value
        // just sent.
        mLastIsQuickChargingFan = isQuickChargingFan();
        mFanController.notifyQuickChargeStateChanged(mLastIsQuickChargingFan);
        // The dialog lives on the main thread.
        final boolean show = mLastIsQuickChargingFan;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (show) {
                mQuickChargeTips.show();
            } else {
                mQuickChargeTips.dismiss();
            }
        });
    }

    private class QuickChargeObserver extends ContentObserver {

        public QuickChargeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // A URI matching neither setting updates no field; the combined value is then
            // unchanged and updateQuickChargeState returns early.
            if (Settings.System.getUriFor(Constants.SETTING_NUBIA_FAST_CHARGING).equals(uri)) {
                mIsQuickCharging = isQuickCharging();
                FLog.d(LOG_TAG, "[onChange] isQuickCharging:" + mIsQuickCharging);
            } else if (Settings.System.getUriFor(Constants.SETTING_CHARGING_AUTO_ENABLE).equals(uri)) {
                mIsChargingAutoEnable = isChargingAutoEnable();
                FLog.d(LOG_TAG, "[onChange] isChargingAutoEnable:" + mIsChargingAutoEnable);
            }
            updateQuickChargeState();
        }
    }

    @Override
    public void dump(PrintWriter writer) {
        // Prints the cached fields, not fresh reads of Settings.
        writer.println(LOG_TAG + ":");
        writer.println("\t mIsQuickCharging = " + mIsQuickCharging);
        writer.println("\t mIsChargingAutoEnable = " + mIsChargingAutoEnable);
        writer.println("\t isQuickChargingFan = " + isQuickChargingFan());
        writer.println("");
    }
}
