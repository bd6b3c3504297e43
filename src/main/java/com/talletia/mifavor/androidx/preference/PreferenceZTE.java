/*
 * A Preference that adds a status text and an indicator inside the widget frame, plus extra item
 * properties (tag, card flag, item background, number, height flag) read from XML or set in code.
 * Setters store their value in a field and, when a view from the latest bind is cached, apply it
 * to that view at once. onBindViewHolder looks up the title, summary, status and indicator views
 * again and reapplies the stored status, width and indicator visibility. The card, background,
 * number and height values are only stored and returned here. The summary setters only ever make
 * the summary view visible.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.talletia.extres.R;

public class PreferenceZTE extends Preference {

    private final boolean DEBUG = false;
    private static final String TAG = "PreferenceZTEx";

    private Context mContext;
    private View indicator;
    private CharSequence mStatus;
    private TextView statusView;
    private TextView mTitle = null;
    private TextView summaryView;
    private boolean mIsShowIndicator = true;
    /**
     * -1 means no width was set, so binding leaves the status view's layout width alone.
     */
    private int mStatusWidth = -1;
    private boolean mEnabled = true;
    private String mMyTag = "";
    private boolean mIsCard = true;
    private Drawable mMyItemBackground = null;
    private boolean mSpecifyHeight = true;
    /**
     * -2 is the default for both this field and the XML number attribute.
     */
    private int mNumber = -2;

    public PreferenceZTE(Context context) {
        super(context);
        mContext = context;
        // This constructor reads no XML, so the status starts as an empty string instead of null.
        mStatus = "";
    }

    public PreferenceZTE(Context context, AttributeSet attrs) {
        // The style attribute preferenceStyleMFS supplies defaults when the preference is inflated
        // from XML.
        this(context, attrs, R.attr.preferenceStyleMFS);
        initPrefrenceStatus(context, attrs);
    }

    public PreferenceZTE(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPrefrenceStatus(context, attrs);
    }

    public PreferenceZTE(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initPrefrenceStatus(context, attrs);
    }

    /**
     * Reads the status, tag, card, background, number and height attributes from XML.
     */
    private void initPrefrenceStatus(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.PreferenceZTE);
        // getString returns null for an absent attribute; a null status is hidden at bind because
        // TextUtils.isEmpty treats null as empty, and a null tag replaces the "" initializer.
        mStatus = typedArray.getString(R.styleable.PreferenceZTE_status);
        mMyTag = typedArray.getString(R.styleable.PreferenceZTE_myTag);
        mIsCard = typedArray.getBoolean(R.styleable.PreferenceZTE_isCard, true);
        mMyItemBackground = typedArray.getDrawable(R.styleable.PreferenceZTE_itemBackground);
        mNumber = typedArray.getInt(R.styleable.PreferenceZTE_number, -2);
        mSpecifyHeight = typedArray.getBoolean(R.styleable.PreferenceZTE_specifyHeight, true);
        typedArray.recycle();
    }

    public CharSequence getStatus() {
        return mStatus;
    }

    public void setStatus(CharSequence status) {
        mStatus = status;
        if (statusView != null) {
            statusView.setText(status);
        }
        // notifyChanged makes the adapter rebind this item, so the status shows even when no view
        // is cached yet.
        notifyChanged();
    }

    public void setSummary(CharSequence summary) {
        // A null or empty summary leaves the view's visibility as it is; only non-empty text
        // forces it visible.
        if (!TextUtils.isEmpty(summary)) {
            if (summaryView != null) {
                summaryView.setVisibility(View.VISIBLE);
            }
        }
        super.setSummary(summary);
    }

    public void setSummary(@StringRes int summaryResId) {
        // The resource is resolved here only to test for emptiness; the base setter still receives
        // the id.
        CharSequence summary = mContext.getString(summaryResId);
        if (summary != null && summary.length() > 0) {
            if (summaryView != null) {
                summaryView.setVisibility(View.VISIBLE);
            }
        }
        super.setSummary(summaryResId);
    }

    public void setSummaryColor(@ColorInt int color) {
        // Colors are applied only to the cached view and not stored, so a later bind onto a new
        // view does not carry them over.
        if (summaryView != null) {
            summaryView.setTextColor(color);
        }
    }

    public void setStatusColor(@ColorInt int color) {
        if (statusView != null) {
            statusView.setTextColor(color);
        }
    }

    public void setStatusViewWidth(int dimension) {
        if (statusView != null) {
            // Layout params must already exist, which holds once the view has been bound into a
            // parent.
            final ViewGroup.LayoutParams lp = statusView.getLayoutParams();
            lp.width = dimension;
            statusView.setLayoutParams(lp);
        }
        // Width is kept and applied again at every later bind.
        mStatusWidth = dimension;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (statusView != null) {
            statusView.setEnabled(enabled);
        }
        if (null != mTitle) {
            // The title is dimmed to 26% opacity when disabled.
            mTitle.setAlpha(enabled ? 1f : 0.26f);
        }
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
        // Stored so the next bind keeps this choice even when no indicator view is cached now.
        mIsShowIndicator = isShow;
    }

    public void setMyTag(String tag) {
        mMyTag = tag;
    }

    public String getMyTag() {
        return mMyTag;
    }

    public void setSpecifyHeight(boolean specifyHeight) {
        mSpecifyHeight = specifyHeight;
    }

    public boolean getSpecifyHeight() {
        return mSpecifyHeight;
    }

    public void setIsCard(boolean is) {
        mIsCard = is;
    }

    public boolean getIsCard() {
        return mIsCard;
    }

    public void setItemBackground(Drawable drawable) {
        mMyItemBackground = drawable;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int n) {
        mNumber = n;
    }

    public Drawable getItemBackground() {
        return mMyItemBackground;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // These references are replaced on every bind, so the setters act on the views of the most
        // recent bind.
        mTitle = (TextView) holder.findViewById(android.R.id.title);
        summaryView = (TextView) holder.findViewById(android.R.id.summary);
        LinearLayout widgetFrame = (LinearLayout) holder.findViewById(android.R.id.widget_frame);
        // Without a widget frame, the status and indicator references keep whatever an earlier
        // bind left in them.
        if (widgetFrame != null) {
            statusView = widgetFrame.findViewById(R.id.status);
            if (null != statusView) {
                CharSequence status = getStatus();
                // For example, a status of "" or null hides the view, while "On" with mStatusWidth
                // 120 shows it 120 pixels wide.
                if (!TextUtils.isEmpty(status)) {
                    statusView.setText(status);
                    statusView.setVisibility(View.VISIBLE);
                    // The status view copies the preference's enabled state so it dims along with
                    // the row.
                    statusView.setEnabled(isEnabled());
                    if (-1 != mStatusWidth) {
                        final ViewGroup.LayoutParams lp = statusView.getLayoutParams();
                        lp.width = mStatusWidth;
                        statusView.setLayoutParams(lp);
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
            }
            indicator = widgetFrame.findViewById(R.id.indicator);
            // Visibility follows mIsShowIndicator, which is true unless showIndicator(false) was
            // called.
            if (null != indicator) {
                if (mIsShowIndicator) {
                    indicator.setVisibility(View.VISIBLE);
                } else {
                    indicator.setVisibility(View.GONE);
                }
            } else {
                Log.w(TAG, "onBindViewHolder indicator = " + statusView);
            }
        }
    }
}
