/*
 * An activity that only runs the base onCreate and logs a debug line; it sets no content view and
 * keeps no state.
 */
package cn.dradaria.fan.components;

import android.app.Activity;
import android.os.Bundle;

import cn.dradaria.fan.util.FLog;

public class UpgradeDialogActivity extends Activity {

    private final String TAG = "UpgradeDialogActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FLog.d(TAG, "Dialog ----------> onCreate()");
    }

}
