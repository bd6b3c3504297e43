/*
 * Customizes the androidx preference fragment's list. After the base view is built, it clears the
 * divider and sets the add, change, move and remove animation durations to zero, so preference
 * updates show at once. Adapters are built as PreferenceGroupAdapter. The RecyclerView comes from
 * a bundled layout unless an automotive device already supplies one in the parent. The built list
 * is kept in mRecyclerView so later calls can resize it or toggle spring scrolling, and icon sizes
 * go to the adapter and, when present, to a DividerDecoration.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.PreferenceRecyclerViewAccessibilityDelegate;
import androidx.preference.PreferenceScreen;
import androidx.preference.R;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public abstract class PreferenceFragment extends androidx.preference.PreferenceFragment {
    private static final String TAG = "XPG#PrefFragment";

    private DividerDecoration mDividerDecoration;
    private RecyclerView mList;
    private Context mStyledContext;
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call builds the list through onCreateRecyclerView, so getListView only returns
        // it after this line.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mList = getListView();
        setDivider(null);
        // These calls need the list to have an item animator; the cast below relies on it being a
        // SimpleItemAnimator, as a RecyclerView's default animator is.
        mList.getItemAnimator().setAddDuration(0);
        mList.getItemAnimator().setChangeDuration(0);
        mList.getItemAnimator().setMoveDuration(0);
        mList.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator)mList.getItemAnimator()).setSupportsChangeAnimations(false);
        return view;
    }

    /**
     * Applies the divider drawable and height from the preference theme to a {@link DividerDecoration}.
     *
     * @param decoration {@link DividerDecoration} object
     */
    private void initDivider(DividerDecoration decoration) {
        // Retrieve the Preference theme attributes
        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.preferenceTheme, tv, true);

        int theme;
        // A resourceId of 0 means the activity theme defines no preferenceTheme, so the bundled
        // overlay style is used.
        if (tv.resourceId != 0) {
            theme = tv.resourceId;
        } else {
            theme = com.talletia.extres.R.style.PreferenceThemeOverlay;
        }
        mStyledContext = new ContextThemeWrapper(getActivity(), theme);

        // TypedArrayUtils.getAttr picks the androidx fragment style attribute if it resolves in
        // the styled context, otherwise the platform one.
        TypedArray a = mStyledContext.obtainStyledAttributes(
                null, com.talletia.extres.R.styleable.PreferenceFragment,
                TypedArrayUtils.getAttr(mStyledContext, R.attr.preferenceFragmentStyle,
                        android.R.attr.preferenceFragmentStyle),
                0);
        Drawable divider = a.getDrawable(com.talletia.extres.R.styleable.PreferenceFragment_android_divider);
        int dividerHeight = a.getDimensionPixelSize(
                com.talletia.extres.R.styleable.PreferenceFragment_android_dividerHeight, -1);
        a.recycle();

        decoration.setDivider(divider);
        // With -1 as the default, a theme without dividerHeight keeps the decoration's current
        // height.
        if (dividerHeight != -1) {
            decoration.setDividerHeight(dividerHeight);
        }
        decoration.setAllowDividerAfterLastItem(true);
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        Log.d(TAG, "onCreateAdapter in.");
        return new PreferenceGroupAdapter(preferenceScreen);
    }

    /**
     * Set Icon size in {@link PreferenceGroupAdapter} and {@link DividerDecoration}
     *
     * @param width icon width
     * @param height icon height
     */
    public void setIconSize(int width, int height) {
        // mList is assigned in onCreateView, so this needs the view to exist first.
        if (mList.getAdapter() instanceof PreferenceGroupAdapter) {
            ((PreferenceGroupAdapter)mList.getAdapter()).setIconSize(width, height);
        }
        if (mDividerDecoration != null) {
            mDividerDecoration.setIconWidth(width);
        }
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent,
                                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateRecyclerView in.");

        // If device feature is automotive then allow app to provide
        // their own recyclerview attribute
        if (getActivity().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) {
            // A list found here is returned as is, without the layout manager, accessibility
            // delegate or the mRecyclerView assignment below, so setHeight and setUseSpring then
            // do nothing.
            RecyclerView recyclerView = parent.findViewById(com.talletia.extres.R.id.recycler_view);
            if (recyclerView != null) {
                return recyclerView;
            }
        }

        RecyclerView recyclerView = (RecyclerView)inflater
                .inflate(com.talletia.extres.R.layout.preference_recyclerview_mfs, parent, false);

        recyclerView.setLayoutManager(onCreateLayoutManager());
        recyclerView.setAccessibilityDelegateCompat(
                new PreferenceRecyclerViewAccessibilityDelegate(recyclerView));
        Log.d(TAG, "onCreateRecyclerView out.");
        mRecyclerView = recyclerView;
        return mRecyclerView;
    }

    /**
     * 设置RecyclerView控件的高度
     *
     * @param height 高度
     */
    public void setHeight(int height) {
        if (mRecyclerView != null) {
            // The height is in pixels or a LayoutParams constant such as MATCH_PARENT; layout
            // params exist only once the list has a parent, which this relies on.
            ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            layoutParams.height = height;
            mRecyclerView.setLayoutParams(layoutParams);
            mRecyclerView.invalidate();
        }
    }

    /**
     * Sets whether this RecyclerView will use spring animation.
     *
     * @param useSpring true to enable spring animation
     */
    public void setUseSpring(boolean useSpring) {
        try {
            // Only the custom widget subclass supports spring; a null list or a plain RecyclerView
            // only logs a warning.
            if (mRecyclerView != null && mRecyclerView instanceof com.talletia.mifavor.androidx.widget.RecyclerView) {
                ((com.talletia.mifavor.androidx.widget.RecyclerView) mRecyclerView).setUseSpring(useSpring);
            } else {
                Log.w(TAG, "setUseSpring error, mRecyclerView is null.");
            }
        } catch (Exception e) {
            Log.e(TAG, "setUseSpring error, e = " + e);
        }
    }
}
