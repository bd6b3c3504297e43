/*
 * Hosts the colorful light settings screen. onCreate first sets up the action bar's up button,
 * then builds the title view from the base sink activity and inflates the light layout into its
 * root coordinator layout. The light fragment is placed into that layout's container, and tapping
 * home closes the activity.
 */
package cn.dradaria.fan.components;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import cn.dradaria.fan.R;
import cn.dradaria.fan.util.FLog;

import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;

public class FanColorfulLightActivity extends BaseSinkActivity {
    private static final String TAG = FanColorfulLightActivity.class.getSimpleName();

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        initActionBar();
        initView(savedInstanceState);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() runs before the item is handed on, so the base class still sees the home
            // press.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 显示标题栏，并加载内容视图
     */
    private void initView(Bundle savedInstanceState) {
        super.initTitleView(getString(R.string.cooling_fan_light_title),
                null, true,
                true, true);

        initContentView(savedInstanceState);
    }

    private void initContentView(Bundle savedInstanceState) {
        // A null root only logs a warning, and inflation still goes ahead.
        if (mRootCoordinatorLy == null) {
            FLog.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
        }
        getLayoutInflater().inflate(R.layout.fan_colorful_light_layout,
                mRootCoordinatorLy, true);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing fragment, and a second replace would rebuild it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fan_colorful_light_container, new FanColorfulLightFragment())
                    .commit();
        }
    }
}
