package cn.dradaria.fan.components;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import cn.dradaria.fan.R;
import cn.dradaria.fan.util.FLog;

import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;

/**
 * Hosts the song picker (AudioPickerFragment) inside the sink activity's root layout; started for
 * result by the startup sound list, which reloads when the result is
 * AudioPickerFragment.RESULT_UPDATE_CODE.
 */
public class AudioPickerActivity extends BaseSinkActivity {
    private static final String TAG = AudioPickerActivity.class.getSimpleName();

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
        super.initTitleView(getString(R.string.fan_pick_audio_title),
                null, true,
                true, true);

        if (mRootCoordinatorLy == null) {
            FLog.w(TAG, "initView, mRootCoordinatorLy is null !!!");
        }
        getLayoutInflater().inflate(R.layout.audio_pick_layout,
                mRootCoordinatorLy, true);
        // Only add the fragment on a fresh start; after recreation the fragment manager restores
        // it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.audio_pick_container, new AudioPickerFragment())
                    .commit();
        }
    }
}
