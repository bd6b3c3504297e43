/*
 * A preference row that shows the fan light colours as a selectable grid and stores the chosen
 * colour as a string in the system setting "fan_colorful_light_color_select". The constructor
 * reads the colour value and drawable resource arrays once, builds mFanLightColorList and finds
 * the selected index from the stored setting. Each bind attaches a new adapter over that list. A
 * click updates the index, writes the setting and refreshes the adapter. setColorSelectListEnable
 * may be called before or after binding: the flag is kept and pushed to the adapter on the next
 * refresh.
 */
package cn.dradaria.fan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.fan.R;
import cn.dradaria.fan.fanlight.adapter.FanLightColorSelectAdapter;
import cn.dradaria.fan.fanlight.adapter.FanLightColorSelectBean;
import cn.dradaria.fan.fanlight.adapter.GridSpacingItemDecoration;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.util.NubiaFeature;

import com.talletia.mifavor.androidx.preference.PreferenceZTEX;

import java.util.ArrayList;
import java.util.List;

public class FanColorfulLightColorSelectPreference extends PreferenceZTEX {
    private static final String TAG = FanColorfulLightColorSelectPreference.class.getSimpleName();
    /**
     * With a horizontal GridLayoutManager the span count is the number of rows, so six colours
     * fill two rows of three columns.
     */
    private static final int SPAN_COUNT = 2;
    private PreferenceViewHolder mHolder;
    private Context mContext;
    private RecyclerView mFanLightColorSelectRecyclerView;
    private FanLightColorSelectAdapter mFanLightColorSelectAdapter;
    private List<FanLightColorSelectBean> mFanLightColorList = new ArrayList<>();
    private int mCurrentFanColorSelectIndex;
    private boolean mIsColorSelectListEnable;

    public FanColorfulLightColorSelectPreference(Context context) {
        this(context, null);
    }

    public FanColorfulLightColorSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setLayoutResource(R.layout.fan_colorful_light_color_select_layout);
        init();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mHolder = holder;
        mFanLightColorSelectRecyclerView = holder.itemView.findViewById(R.id.list);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, SPAN_COUNT,
                GridLayoutManager.HORIZONTAL, false);
        mFanLightColorSelectRecyclerView.setLayoutManager(layoutManager);
        // The same RecyclerView can be bound again, and adding a decoration each time would stack
        // the spacing.
        if (mFanLightColorSelectRecyclerView.getItemDecorationCount() == 0) {
            mFanLightColorSelectRecyclerView.addItemDecoration(new GridSpacingItemDecoration(SPAN_COUNT, 22));
        }
        mFanLightColorSelectAdapter = new FanLightColorSelectAdapter(mContext, mCurrentFanColorSelectIndex,
                mFanLightColorList);
        mFanLightColorSelectRecyclerView.setAdapter(mFanLightColorSelectAdapter);
        mFanLightColorSelectAdapter.setOnItemClickListener(new FanLightColorSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String value) {
                // The index is updated before the refresh so the adapter marks the clicked item.
                mCurrentFanColorSelectIndex = position;
                Settings.System.putString(mContext.getContentResolver(),
                        "fan_colorful_light_color_select", value);
                updateFanLightColorList();
            }
        });
        // This first refresh also applies an enable flag that was set before the view was bound.
        updateFanLightColorList();
    }

    private void init() {
        String colorString = Settings.System.getString(mContext.getContentResolver(),
                "fan_colorful_light_color_select");
        // With no stored value, the default colour depends on the version check, "yellow" or
        // "blue"; it is only used for matching below and is not written back.
        if (TextUtils.isEmpty(colorString)) {
            colorString = NubiaFeature.isTenThousandYuanVersion() ?
                    "yellow" : "blue";
        }
        int[] resIds = null;
        if (NubiaFeature.isSupportFanColorfulLightRedColor()) {
            resIds = new int[] {R.array.fan_colorful_light_color_select_values_add_red,
                    R.array.fan_colorful_light_color_select_drawable_arrays_add_red};
        } else {
            resIds = new int[] {R.array.fan_colorful_light_color_select_values,
                    R.array.fan_colorful_light_color_select_drawable_arrays};
        }
        String[] fanColorSelectValues =
                mContext.getResources().getStringArray(resIds[0]);
        // Entries that are not resource references give 0 from getResourceId; the TypedArray is
        // recycled right after and must not be read again.
        TypedArray typedArray = mContext.getResources().obtainTypedArray(resIds[1]);
        int length = typedArray.length();
        int[] fanColorSelectDrawableIds = new int[length];
        for (int i = 0; i < length; i++) {
            fanColorSelectDrawableIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        mFanLightColorList.clear();
        // The values array sets the item count, so the drawable array must have at least as many
        // entries or indexing it throws.
        for (int i = 0; i < fanColorSelectValues.length; i++) {
            FanLightColorSelectBean item = new FanLightColorSelectBean();
            item.setFanLightColorSelectValue(fanColorSelectValues[i]);
            item.setFanLightColorSelectDrawableId(fanColorSelectDrawableIds[i]);
            item.setPositionIndex(i);
            mFanLightColorList.add(item);
            // If the stored value matches no entry, the index stays at 0, the first colour; if it
            // matched several, the last one would win.
            if (colorString.equals(fanColorSelectValues[i])) {
                mCurrentFanColorSelectIndex = i;
            }
        }
        FLog.d(TAG, "mFanLightColorList: " + mFanLightColorList.toString());
    }

    private void updateFanLightColorList() {
        // Uses the adapter created in onBindViewHolder, so this is only reached after a bind.
        mFanLightColorSelectAdapter.setData(mCurrentFanColorSelectIndex, mFanLightColorList);
        mFanLightColorSelectAdapter.setColorSelectListEnable(mIsColorSelectListEnable);
        mFanLightColorSelectAdapter.notifyDataSetChanged();
    }

    public void setColorSelectListEnable(boolean enable) {
        mIsColorSelectListEnable = enable;
        if (mFanLightColorSelectAdapter != null) {
            mFanLightColorSelectAdapter.setColorSelectListEnable(enable);
            mFanLightColorSelectAdapter.notifyDataSetChanged();
        }
    }
}
