/*
 * Wraps another RecyclerView adapter and forwards item counts, view types, ids and lifecycle
 * callbacks to it. It can also put each item view inside an inflated swipe layout.
 * onCreateViewHolder adds click and long-click handlers. If a menu creator is set at that moment,
 * it moves the inner item view into the swipe container and replaces the holder's itemView through
 * reflection. The three-argument onBindViewHolder rebuilds the menu from the creator for each
 * position, closes a menu left open, and then lets the wrapped adapter bind. The listeners are
 * read at click time, but the creator must be set before holders are created.
 */
package com.talletia.mifavor.androidx.widget.swipe;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.extres.R;

import java.lang.reflect.Field;
import java.util.List;

public class AdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "Z#Swipe-AdapterWper";

    private LayoutInflater mInflater;
    private RecyclerView.Adapter mAdapter;
    private SwipeMenuCreator mSwipeMenuCreator;
    private OnItemMenuClickListener mOnItemMenuClickListener;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Transparent color, read once in the constructor and applied as the background of the swipe
     * content container.
     */
    private int mRgbColor;

    public AdapterWrapper(Context context, RecyclerView.Adapter adapter) {
        this.mInflater = LayoutInflater.from(context);
        this.mAdapter = adapter;
        this.mRgbColor = context.getResources().getColor(android.R.color.transparent);
    }

    public RecyclerView.Adapter getOriginAdapter() {
        return this.mAdapter;
    }

    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        this.mSwipeMenuCreator = swipeMenuCreator;
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener onItemMenuClickListener) {
        this.mOnItemMenuClickListener = onItemMenuClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no adapter is wrapped.
        return getContentItemCount();
    }

    private int getContentItemCount() {
        if (this.mAdapter != null) {
            return this.mAdapter.getItemCount();
        }
        return 0;
    }

    public int getItemViewType(int position) {
        if (this.mAdapter != null) {
            return this.mAdapter.getItemViewType(position);
        }
        return 0;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder viewHolder = mAdapter.onCreateViewHolder(parent, viewType);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read when the click happens, so it follows later rebinds; it
                    // can be RecyclerView.NO_POSITION while a layout is pending.
                    mOnItemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(v, viewHolder.getAdapterPosition());
                }
                // The long press is always consumed, even with no listener set, so a plain click
                // never follows it.
                return true;
            }
        });

        // Without a creator the holder keeps its own item view, and binding later finds no
        // SwipeMenuLayout.
        if (mSwipeMenuCreator == null) {
            return viewHolder;
        }

        try {
            View itemView = this.mInflater.inflate(R.layout.x_recycler_view_item, parent, false);
            ViewGroup swipeContentLayout = itemView.findViewById(R.id.swipe_content);
            ViewGroup parentLayout = null;
            if (viewHolder.itemView != null) {
                // The view is detached from any current parent first, because ViewGroup.addView
                // throws when the child already has a parent.
                parentLayout = (ViewGroup) viewHolder.itemView.getParent();
                if (parentLayout != null) {
                    parentLayout.removeView(viewHolder.itemView);
                }
            }
            swipeContentLayout.addView(viewHolder.itemView);
            swipeContentLayout.setBackgroundColor(mRgbColor);
            // Swap the holder's itemView for the swipe wrapper via reflection
            Field field = getTopmostClass(viewHolder.getClass()).getDeclaredField("itemView");
            // The itemView field is final in RecyclerView.ViewHolder, so access must be forced
            // before the write.
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            // From here RecyclerView lays out the wrapper, while the inner adapter's own view
            // references still point into the moved content.
            field.set(viewHolder, itemView);
        } catch (Exception e) {
            // On any failure the exception is logged and the holder is returned in whatever state
            // the steps reached.
            Log.e(TAG, "onCreateViewHolder error e = ", e);
        }
        return viewHolder;
    }

    /**
     * Climbs superclasses until the next one is Object. For MyHolder extends
     * RecyclerView.ViewHolder it returns RecyclerView.ViewHolder, the class that declares
     * itemView.
     */
    private Class<?> getTopmostClass(Class<?> clazz) {
        Class<?> superClass = clazz.getSuperclass();
        if (superClass != null && !superClass.equals(Object.class)) {
            return getTopmostClass(superClass);
        } else {
            return clazz;
        }
    }

    /**
     * Left empty on purpose: RecyclerView calls the payload overload below, which does all the
     * binding, and final stops subclasses from overriding either one.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        View itemView = holder.itemView;
        // Only wrapped holders whose itemView is a SwipeMenuLayout get a menu; unwrapped holders
        // go straight to the wrapped adapter.
        if (itemView instanceof SwipeMenuLayout && null != this.mSwipeMenuCreator) {
            SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) itemView;

            // A new menu is built on every bind so the creator can choose items by position.
            SwipeMenu swipeLeftMenu = new SwipeMenu(swipeMenuLayout);

            this.mSwipeMenuCreator.onCreateMenu(swipeLeftMenu, position);

            // The layout's first child is expected to be the menu view; the cast fails otherwise.
            SwipeMenuView swipeLeftMenuView =
                    (SwipeMenuView) swipeMenuLayout.getChildAt(0);

            // Menu views are built only when there are items and a menu listener. Otherwise
            // leftover buttons from a recycled holder are removed.
            if (swipeLeftMenu.hasMenuItems() && this.mOnItemMenuClickListener != null) {
                swipeLeftMenuView.setOrientation(swipeLeftMenu.getOrientation());
                swipeLeftMenuView.createMenu(holder, swipeLeftMenu, this.mOnItemMenuClickListener);
            } else if (swipeLeftMenuView.getChildCount() > 0) {
                swipeLeftMenuView.removeAllViews();
            }

            // A recycled row may still be swiped open from its earlier position.
            if (swipeMenuLayout.isMenuOpen()) {
                swipeMenuLayout.closeMenu();
            }
        }
        this.mAdapter.onBindViewHolder(holder, position, payloads);
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The cast requires the library's own RecyclerView subclass; a plain RecyclerView throws
        // ClassCastException here.
        com.talletia.mifavor.androidx.widget.RecyclerView rv = (com.talletia.mifavor.androidx.widget.RecyclerView) recyclerView;
        rv.setItemViewSwipeEnabled(false);
        this.mAdapter.onAttachedToRecyclerView(rv);

        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            final GridLayoutManager.SpanSizeLookup originLookup = gridManager.getSpanSizeLookup();
            // The current lookup is replaced by one that delegates to it, using a span of 1 when
            // there was none.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int position) {
                    return null != originLookup ? originLookup.getSpanSize(position) : 1;
                }
            });
        }
    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        this.mAdapter.onViewAttachedToWindow(holder);
    }

    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        this.mAdapter.onViewDetachedFromWindow(holder);
    }

    public final void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    public long getItemId(int position) {
        return this.mAdapter.getItemId(position);
    }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        this.mAdapter.onViewRecycled(holder);
    }

    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return this.mAdapter.onFailedToRecycleView(holder);
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.mAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    private int getColorWithAlpha(float alpha, int baseColor) {
        // Clamps alpha to 0..255 and puts it into the top byte of baseColor. For example, 0.5
        // gives 127 (127.5 truncated), so the result is 0x7F000000 plus the RGB bits.
        return (Math.min(255, Math.max(0, (int) (255.0f * alpha))) << 24) | (0x00FFFFFF & baseColor);
    }
}
