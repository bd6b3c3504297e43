/*
 * Shows a list of color choices in a RecyclerView, making the selection background visible only on
 * the row whose position equals the stored selected position, and dimming every row while the list
 * is disabled. A click stores the clicked position and passes it, with the bean's select value, to
 * the listener, but only when a listener is set and the list is enabled. setData and
 * setColorSelectListEnable only assign fields and request no refresh themselves, so rows on screen
 * change only when they are bound again.
 */
package cn.dradaria.fan.fanlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.fan.R;
import cn.dradaria.fan.base.adapter.RecyclerViewAdapterEx;
import cn.dradaria.fan.util.FLog;

import java.util.List;

public class FanLightColorSelectAdapter extends RecyclerViewAdapterEx<FanLightColorSelectAdapter.CustomViewHolder> {
    private static final String TAG = FanLightColorSelectAdapter.class.getSimpleName();
    private Context mContext;
    private OnItemClickListener mListener;
    private List<FanLightColorSelectBean> mList;
    /**
     * Index into mList of the highlighted row; a value outside 0 to size minus one highlights no
     * row.
     */
    private int mCurrentSelectPos;
    /**
     * Starts false, so until setColorSelectListEnable(true) is called every row is dimmed and
     * clicks are ignored.
     */
    private boolean mIsColorSelectListEnable;

    public FanLightColorSelectAdapter(Context context, int pos, List<FanLightColorSelectBean> list) {
        mContext = context;
        mList = list;
        mCurrentSelectPos = pos;
    }

    public void setData(int pos, List<FanLightColorSelectBean> list) {
        mCurrentSelectPos = pos;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CustomViewHolder onCreateCustomizeViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fan_colorful_light_color_select_item_layout, parent, false));
    }

    @Override
    public void onBindCustomizeViewHolder(CustomViewHolder holder, final int position) {
        // Background is hidden with INVISIBLE rather than GONE, so every row keeps the same size
        // whether selected or not.
        if(mCurrentSelectPos == position) {
            holder.selectViewBg.setVisibility(View.VISIBLE);
        } else {
            holder.selectViewBg.setVisibility(View.INVISIBLE);
        }
        holder.selectView.setImageResource(mList.get(position).getFanLightColorSelectDrawableId());
        // Disabled rows are drawn at 0.26 alpha but still receive this click listener; the enable
        // flag is checked again inside onClick.
        holder.itemLayout.setAlpha(mIsColorSelectListEnable ? 1 : 0.26f);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enable flag is read at click time, not at bind time, so disabling the list
                // blocks clicks at once even before rows are rebound.
                if (null != mListener && mIsColorSelectListEnable) {
                    // Updates only the stored index; the previously highlighted row keeps its
                    // background until it is rebound.
                    mCurrentSelectPos = position;
                    FLog.d(TAG, "onClick, position：" + position + " selectValue:" + mList.get(position).getFanLightColorSelectValue());
                    mListener.onItemClick(position, mList.get(position).getFanLightColorSelectValue());
                }
            }
        });
    }

    public void setColorSelectListEnable(boolean enable) {
        mIsColorSelectListEnable = enable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String selectValue);
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        FrameLayout itemLayout;
        ImageView selectView;
        ImageView selectViewBg;
        CustomViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.fan_color_select_item_layout);
            selectView = itemView.findViewById(R.id.fan_light_color_select_view);
            selectViewBg = itemView.findViewById(R.id.fan_light_color_select_view_bg);
        }
    }

    /**
     * Every row uses one layout, so a single view type of 0 is returned.
     */
    @Override
    public int getViewType(int position) {
        return 0;
    }
}
