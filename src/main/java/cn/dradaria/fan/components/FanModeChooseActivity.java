package cn.dradaria.fan.components;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import cn.dradaria.fan.R;
import cn.dradaria.fan.util.FLog;

import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;

/**
 * Hosts the fan mode page inside the sink activity's root layout, with an up arrow that closes
 * the screen.
 */
public class FanModeChooseActivity extends BaseSinkActivity {
    private static final String TAG = FanModeChooseActivity.class.getSimpleName();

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
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView(Bundle savedInstanceState) {
        super.initTitleView(getString(R.string.cooling_fan_mode_choose),
                null, true,
                true, true);

        initContentView(savedInstanceState);
    }

    private void initContentView(Bundle savedInstanceState) {
        if (mRootCoordinatorLy == null) {
            FLog.w(TAG, "initContentView, mRootCoordinatorLy is null !!!");
        }
        getLayoutInflater().inflate(R.layout.fan_mode_choose_layout,
                mRootCoordinatorLy, true);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fan_mode_choose_container, new FanModeChooseFragment())
                    .commit();
        }
    }
}
