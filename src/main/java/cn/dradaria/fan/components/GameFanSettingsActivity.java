/*
 * Top-level cooling fan settings screen. It builds the title view and inflates the total layout,
 * then places a new CoolingFanFragmentTotal in that layout's container. On tablets the action bar
 * gets no up button, and the title view is built with its third flag set to false.
 */
package cn.dradaria.fan.components;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import cn.dradaria.fan.R;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.util.NubiaFeature;

import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;

/**
 * 电扇设置总页面
 */
public class GameFanSettingsActivity extends BaseSinkActivity {
    private static final String TAG = GameFanSettingsActivity.class.getSimpleName();

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        initActionBar();
        initView();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // A missing action bar, or a tablet, leaves the home button off. The home check in
        // onOptionsItemSelected is therefore reached only on other devices.
        if (actionBar != null && !NubiaFeature.isTabletProduct()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    private void initView() {
        super.initTitleView(getString(R.string.cooling_fan),
                null, !NubiaFeature.isTabletProduct(),
                true, true);
        initContentView();
    }

    private void initContentView() {
        if (mRootCoordinatorLy == null) {
            FLog.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
        }
        getLayoutInflater().inflate(R.layout.cooling_fan_total_layout,
                mRootCoordinatorLy, true);
        // There is no savedInstanceState check, so each onCreate, recreation included, replaces
        // the container's fragment with a fresh one.
        getFragmentManager().beginTransaction()
                .replace(R.id.cooling_fan_total_container, new CoolingFanFragmentTotal()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
