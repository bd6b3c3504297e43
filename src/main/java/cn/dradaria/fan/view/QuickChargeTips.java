/*
 * Shows a one-time tip dialog about the quick-charge fan once the device has finished setup, and
 * remembers in a global setting whether the user has already answered it. show() reads the
 * provisioned state. If setup is still pending, it registers a QuickChargeTipsObserver that
 * re-checks on each change, shows the dialog when conditions hold, and then unregisters. Either
 * dialog button clears the show flag in the field and in Settings.Global, so later show() calls on
 * this or a new instance do nothing.
 */
package cn.dradaria.fan.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager.LayoutParams;

import cn.dradaria.fan.R;
import cn.dradaria.fan.request.QuickChargeRequest;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.util.NubiaFeature;

import com.talletia.mifavor.widget.AlertDialog;

public class QuickChargeTips {
    private static final String TAG = "QuickChargeTips";
    /**
     * Global setting where 1 means the tip is still pending; when the setting is absent, the
     * constructor treats it as 1.
     */
    private static final String SETTING_CHARGING_SHOW_DIALOG = "game_fan_fast_charging_show_dialog";
    //true while support international version,false while not
    private final static boolean SUPPORT_INTERNATIONAL = NubiaFeature.IS_INTER_VERSION;

    private static final String NAVIGES_USED = "naviges_used";

    private Context mContext;
    private Handler mHandler;
    private boolean mDeviceProvisioned;
    private boolean mShouldShowDialog;
    AlertDialog mDialog;
    private QuickChargeRequest mRequest;
    private ContentResolver mResolver;
    
    public QuickChargeTips(Context context, Handler handler, QuickChargeRequest request) {
        mContext = context;
        mHandler = handler;
        mRequest = request;
        mResolver = context.getContentResolver();
        // Read only here, so later outside changes to the setting are not seen by this instance;
        // only setShouldShowDialog updates the field afterwards.
        mShouldShowDialog = Settings.Global.getInt(mResolver, SETTING_CHARGING_SHOW_DIALOG, 1) == 1;
    }
    
    public void show() {
        if(mShouldShowDialog && !isInFactoryTest()) {
            updateStateOfStartup();
            FLog.d(TAG, "[show] mDeviceProvisioned: " + mDeviceProvisioned + ", mShouldShowDialog: " + mShouldShowDialog);
            if(!mDeviceProvisioned && mShouldShowDialog) {
                QuickChargeTipsObserver observer = new QuickChargeTipsObserver(mHandler);
                // International builds watch DEVICE_PROVISIONED and others watch naviges_used, but
                // updateStateOfStartup decides from DEVICE_PROVISIONED either way.
                if(SUPPORT_INTERNATIONAL) {
                    mResolver.registerContentObserver(Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED),
                                false, observer);
                } else {
                    mResolver.registerContentObserver(Settings.System.getUriFor(NAVIGES_USED),
                            false, observer);
                }
            } else if(mDeviceProvisioned && mShouldShowDialog) {
                // On this already-provisioned path the dialog shows at once, without the
                // isQuickChargingFan check that the observer applies.
                showDialog();
            }
        }
    }

    public void dismiss(){
        if(mDialog!=null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    private void showDialog() {
        // Returning early keeps repeated calls from stacking a second dialog.
        if(mDialog != null && mDialog.isShowing())
            return;
        mDialog = new AlertDialog.Builder(mContext, com.talletia.extres.R.style.Theme_ZTE_Light_Dialog_Alert)
            .setTitle(mContext.getString(R.string.fan_dialog_title))
            .setMessage(mContext.getString(R.string.fan_dialog_message))
            .setPositiveButton(R.string.confirm, (DialogInterface dialog, int which) -> {
                dialog.dismiss();
				// Confirm records fan_state_of_charging=1 in system settings before turning the
				// tip off for good.
				Settings.System.putInt(mResolver, "fan_state_of_charging", 1);
				setShouldShowDialog(false);
            }) 
            .setNegativeButton(R.string.to_setting, (DialogInterface dialog, int which) -> {
                dialog.dismiss();
                //启动快充设置页面
                Intent i = new Intent();
                i.setClassName( "cn.dradaria.fan", "cn.dradaria.fan.components.GameFanSettingsActivity");
                // NEW_TASK is needed because mContext may not be an Activity context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
                setShouldShowDialog(false);
            })
            .create();
        // The window type must be set before show() so the dialog can appear without a host
        // activity.
        mDialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_DIALOG);
        mDialog.show();
        // Applied after show(), once the window is up.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void updateStateOfStartup() {
        if(SUPPORT_INTERNATIONAL) {
            // mDeviceProvisioned ends up true only when DEVICE_PROVISIONED is exactly 1. A missing
            // setting defaults to 0 and gives false.
            mDeviceProvisioned = Settings.Global.getInt(mResolver,
                  Settings.Global.DEVICE_PROVISIONED, 0) != 1 ? false : true;
        } else {
            // Same read as the international branch: only an exact 1 counts as provisioned.
            mDeviceProvisioned = Settings.Global.getInt(mResolver,
                    Settings.Global.DEVICE_PROVISIONED, 0) != 1 ? false : true;
        }

    }

    private class QuickChargeTipsObserver extends ContentObserver {

        public QuickChargeTipsObserver(Handler handler) {
            super(handler);           
        }

        @Override
        public void onChange(boolean selfChange) {
            updateStateOfStartup();
            FLog.d(TAG, "[onChange] mDeviceProvisioned: " + mDeviceProvisioned + ", mShouldShowDialog: " + mShouldShowDialog);
            // All four conditions must hold, so a change that arrives while the fan is not
            // quick-charging shows no dialog.
            if(mDeviceProvisioned && mShouldShowDialog && !isInFactoryTest() && mRequest.isQuickChargingFan()) {
                showDialog();
            }
            // The observer stays registered through unrelated changes before provisioning. Once
            // provisioned, it unregisters even if no dialog was shown.
            if(mDeviceProvisioned) {
                // unregister here to ensure this operation will be executed only once
                mResolver.unregisterContentObserver(this);
            }
            
        }
        
    }
    
    private void setShouldShowDialog(boolean showDialog) {
        mShouldShowDialog = showDialog;
        // Persisted as 0 so that the next instance's constructor reads false and never shows the
        // tip.
        Settings.Global.putInt(mResolver, SETTING_CHARGING_SHOW_DIALOG, showDialog ? 1 : 0);
    }
    
    private boolean isInFactoryTest() {
        // Returns false in every case, so the factory-test checks in show() and onChange never
        // block the dialog.
        return false;
    }
}
