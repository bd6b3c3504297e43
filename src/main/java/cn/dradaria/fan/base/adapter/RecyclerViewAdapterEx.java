package cn.dradaria.fan.base.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose subclasses give their own rows; with an empty-view producer set,
 * an empty list shows one row from that producer.
 */
public abstract class RecyclerViewAdapterEx<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_EMPTY = Integer.MIN_VALUE;

    private ViewProducer mEmptyViewProducer;

    public abstract int getCount();

    public abstract int getViewType(int position);

    public abstract VH onCreateCustomizeViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCustomizeViewHolder(VH holder, int position);

    public void setEmptyViewProducer(ViewProducer producer) {
        mEmptyViewProducer = producer;
    }

    private boolean showsEmptyView() {
        return mEmptyViewProducer != null && getCount() == 0;
    }

    @Override
    public int getItemCount() {
        return showsEmptyView() ? 1 : getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyView() ? TYPE_EMPTY : getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return mEmptyViewProducer.onCreateViewHolder(parent);
        }
        return onCreateCustomizeViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            mEmptyViewProducer.onBindViewHolder(holder);
            return;
        }
        onBindCustomizeViewHolder((VH) holder, position);
    }
}
