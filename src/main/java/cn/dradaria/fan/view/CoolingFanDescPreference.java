/*
 * A preference row whose description text comes from its layout and is switched to the tablet
 * wording on tablet products at each bind.
 */
package cn.dradaria.fan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import cn.dradaria.fan.R;
import cn.dradaria.fan.util.NubiaFeature;

import com.talletia.mifavor.androidx.preference.PreferenceZTEX;

public class CoolingFanDescPreference extends PreferenceZTEX {
    private TextView mCoolingFanDescText;
    private Context mContext;

    public CoolingFanDescPreference(Context context) {
        this(context, null);
    }

    public CoolingFanDescPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mCoolingFanDescText = holder.itemView.findViewById(R.id.fan_desc);
        // The product check is read on every bind; on non-tablet products nothing is written, so
        // the text is whatever the inflated layout holds.
        if (NubiaFeature.isTabletProduct()) {
            mCoolingFanDescText.setText(mContext.getString(R.string.cooling_fan_desc_pad));
        }
    }
}
