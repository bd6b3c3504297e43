/*
 * Shows audio entries as selectable rows, reusing the chooser's row layout with its edit controls
 * always hidden. The row whose index matches the stored selection is checked when bound. A click
 * stores the new index, reports it to the listener and checks that row at once. setData only
 * assigns fields; the adapter is not notified.
 */
package cn.dradaria.fan.fanaudio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.fan.R;
import cn.dradaria.fan.base.adapter.RecyclerViewAdapterEx;
import cn.dradaria.fan.fanaudio.AudioOperator;

import java.util.List;

public class AudioPickerAdapter extends RecyclerViewAdapterEx<AudioPickerAdapter.CustomViewHolder> {
    private Context mContext;
    private List<AudioChildBean> mList;
    private OnItemClickListener mListener;
    /**
     * Index into mList of the row checked on bind; an index outside the list checks no row.
     */
    private int mCurrentSelectPos;


    public AudioPickerAdapter(final Context context, final int currentSelectPosition, final List<AudioChildBean> list) {
        this.mContext = context;
        this.mList = list;
        this.mCurrentSelectPos = currentSelectPosition;
    }

    /**
     * Assigns the new selection and list without notifying, so rows show them only once rebound.
     */
    public void setData(final int currentSelectPosition, List<AudioChildBean> list) {
        this.mCurrentSelectPos = currentSelectPosition;
        this.mList = list;
    }

    @Override
    public int getViewType(int position) {
        // All rows share one layout, so there is a single view type.
        return 0;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CustomViewHolder onCreateCustomizeViewHolder(ViewGroup viewGroup, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.audio_choose_list_item, viewGroup, false));
    }

    @Override
    public void onBindCustomizeViewHolder(CustomViewHolder holder, final int position) {
        final AudioChildBean audioChildBean = mList.get(position);
        holder.nameTv.setText(AudioOperator.getSimpleDisplayName(audioChildBean.getDisplayName()));
        if (position == mCurrentSelectPos) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        // The shared layout contains the rename and delete area; it is hidden on every bind, so
        // picker rows never offer editing.
        holder.editLayout.setVisibility(View.GONE);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing, not even store the selection.
                if (mListener != null) {
                    mCurrentSelectPos = position;
                    mListener.onItemClick(position);
                    // Checks only the clicked row. The previously checked row updates only when
                    // it is rebound.
                    holder.radioButton.setChecked(true);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Looks up only the views this adapter binds; the layout's edit buttons are never fetched
     * here.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        LinearLayout editLayout;
        TextView nameTv;
        RadioButton radioButton;

        CustomViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.audio_item_layout);
            editLayout = view.findViewById(R.id.audio_edit_layout);
            nameTv = view.findViewById(R.id.audio_item_name);
            radioButton = view.findViewById(R.id.radio_button);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
