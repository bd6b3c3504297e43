/*
 * A preference row that adds an optional status text and an indicator, both looked up inside the
 * row's widget frame, next to the standard title and summary. The setters store their values in
 * fields and also apply them straight to the views once a row has been bound. onBindView reapplies
 * the stored status, enabled state, width and indicator visibility every time a row view is bound.
 * Because of this, setters can be called either before or after binding.
 */
package com.talletia.mifavor.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.extres.R;

public class PreferenceZTE extends Preference {
    private static final String TAG = "PreferenceZTE";
    private static final boolean DBG = false;

    private TextView mTitle = null;
    private TextView statusView;
    private TextView summaryView;
    private View indicator;

    private boolean mIsShowIndicator = true;
    /**
     * -1 means no width override, and onBindView then leaves the status view's layout width alone.
     */
    private int mStatusWidth = -1;
    private boolean mEnabled = true;
    private Context mContext;

    public PreferenceZTE(Context context) {
        super(context);
        mContext = context;
        // Starts empty, so the first bind hides the status view until setStatus supplies text.
        mStatus = "";
    }

    public PreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPrefrenceStatus(context, attrs);
    }

    public PreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPrefrenceStatus(context, attrs);
    }

    public PreferenceZTE(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyleZTE);
        initPrefrenceStatus(context, attrs);
    }

    private CharSequence mStatus;

    private void initPrefrenceStatus(Context context, AttributeSet attrs) {
        mContext = context;
        // Reads the status attribute; when it is absent getString returns null, which onBindView
        // treats like empty text.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceZTE);
        mStatus = a.getString(R.styleable.PreferenceZTE_status);
        a.recycle();
    }

    public CharSequence getStatus() {
        return mStatus;
    }

    public void setStatus(CharSequence status) {
        mStatus = status;
        if (statusView != null) {
            statusView.setText(status);
        }
        // notifyChanged lets the hosting list rebind the row, so onBindView reruns and shows or
        // hides the status view to match the new text.
        notifyChanged();
    }

    @Override
    public void setSummary(CharSequence summary) {
        // This only makes an already bound summary view visible; an empty summary does not hide it
        // here.
        if (!TextUtils.isEmpty(summary) && summaryView != null) {
            summaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summary);
    }

    @Override
    public void setSummary(int summaryResId) {
        String summary = mContext.getString(summaryResId);
        if (summary != null && summary.length() > 0 && summaryView != null) {
            summaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summaryResId);
    }

    public void setSummaryColor(int color) {
        if (summaryView != null) {
            summaryView.setTextColor(color);
        }
    }

    public void setStatusColor(int color) {
        if (statusView != null) {
            statusView.setTextColor(color);
        }
    }

    /**
     * Before binding, the width is kept in mStatusWidth for onBindView. After binding, it goes
     * straight into the view's layout params and mStatusWidth keeps its earlier value.
     */
    public void setStatusViewWidth(int statusWidth) {
        if (statusView != null) {
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.width = statusWidth;
            statusView.setLayoutParams(layoutParams);
        } else {
            mStatusWidth = statusWidth;
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (statusView != null) {
            statusView.setEnabled(enabled);
        }
        if (mTitle != null) {
            // A disabled title is faded to 26% opacity, while the status view relies on its own
            // enabled state.
            mTitle.setAlpha(enabled ? 1 : 0.26f);
        }
        // Kept so that onBindView can apply it to a newly bound status view.
        mEnabled = enabled;
    }

    public void showIndicator(boolean isShow) {
        if (indicator != null) {
            if (isShow) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
        }
        // Stored so that the choice is reapplied whenever the row is bound again.
        mIsShowIndicator = isShow;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The view references are refreshed on every bind because the row view passed in may
        // change between binds.
        mTitle = view.findViewById(android.R.id.title);
        summaryView = view.findViewById(android.R.id.summary);

        LinearLayout extraFrame = view.findViewById(android.R.id.widget_frame);
        if (extraFrame != null) {
            statusView = extraFrame.findViewById(R.id.status);
            if (statusView != null) {
                final CharSequence status = getStatus();
                // A null or empty status hides the view and skips both the enabled state and the
                // width override.
                if (!TextUtils.isEmpty(status)) {
                    statusView.setText(status);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setEnabled(mEnabled);
                    // For example, after setStatusViewWidth(200) is called before binding, the
                    // status view is laid out 200 pixels wide.
                    if (-1 != mStatusWidth) {
                        ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
                        layoutParams.width = mStatusWidth;
                        statusView.setLayoutParams(layoutParams);
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
            }
            indicator = extraFrame.findViewById(R.id.indicator);
            if (indicator != null) {
                if (mIsShowIndicator) {
                    indicator.setVisibility(View.VISIBLE);
                } else {
                    indicator.setVisibility(View.GONE);
                }
            }
        }
    }
}
