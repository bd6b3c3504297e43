/*
 * A preference row that, on each bind, keeps references to the bound holder and its summary
 * TextView; this class itself writes no text to it.
 */
package cn.dradaria.fan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import cn.dradaria.fan.R;

public class FanModeSummaryPreference extends Preference {
    private static final String TAG = FanModeSummaryPreference.class.getSimpleName();
    private static final int GAME_FAN_AUTO_EXTREME = 0;
    private static final int GAME_FAN_AUTO_ADJUST = 1;
    private static final String SETTINGS_GAME_FAN_MODE = "fan_state_of_mode";

    private Context mContext;
    private PreferenceViewHolder mHolder;
    private TextView mFanModeSummaryText;

    public FanModeSummaryPreference(Context context) {
        this(context, null);
    }

    public FanModeSummaryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mHolder = holder;
        // The references are replaced at every bind because the list can bind this row to a
        // different recycled holder, so they are valid only for the latest bind.
        mFanModeSummaryText = holder.itemView.findViewById(R.id.fan_mode_summary_text);
    }
}
