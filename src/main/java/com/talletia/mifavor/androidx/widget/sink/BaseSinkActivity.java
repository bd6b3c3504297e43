package com.talletia.mifavor.androidx.widget.sink;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.talletia.extres.R;
import com.talletia.mifavor.androidx.behavior.BaseSinkSingleTitleBehavior;
import com.talletia.mifavor.androidx.behavior.PrimaryGroupTitleBehavior;
import com.talletia.mifavor.androidx.behavior.SecondaryGroupTitleBehavior;

/**
 * Activity with the kit's "sink" title bar: a tall app bar whose large title sinks into the
 * toolbar row as the page scrolls. Pages inflate their content into {@link #mRootCoordinatorLy}
 * with the app bar scrolling behavior.
 */
public class BaseSinkActivity extends AppCompatActivity {
    protected CoordinatorLayout mRootCoordinatorLy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar of the sink bar is the action bar, so the theme's window bar is dropped.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature is requested before super.onCreate; asking for one once content is
        // installed throws.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfvc_sink_activity_layout);
        mRootCoordinatorLy = findViewById(R.id.sink_root_coordinator);
        Toolbar toolbar = findViewById(R.id.sink_toolbar);
        // With FEATURE_NO_TITLE there is no action bar until this call, so getSupportActionBar
        // below depends on it.
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden because initTitleView adds separate title views to the
        // coordinator.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Shows the title in the sink bar.
     *
     * @param title              primary title
     * @param secondaryTitle     title below it, or null for a single title
     * @param showBack           whether the up arrow is shown
     * @param showListIconPadding whether the expanded title lines up with list text after icons
     * @param showTitleCollapsed whether the title stays visible once the bar is collapsed
     */
    public void initTitleView(String title, String secondaryTitle, boolean showBack,
                              boolean showListIconPadding, boolean showTitleCollapsed) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
        // With the up arrow the title starts at the inset after the navigation button, otherwise
        // at the kit's xlarge padding.
        int marginStart = getResources().getDimensionPixelSize(showBack
                ? androidx.appcompat.R.dimen.abc_action_bar_content_inset_with_nav
                : R.dimen.mfvc_xlarge_padding);

        // One title view for a single title; with a secondary title, two views are added, each
        // with its own behaviour and both titles.
        if (secondaryTitle == null) {
            addTitleView(title, marginStart, new BaseSinkSingleTitleBehavior(this,
                    showListIconPadding, showTitleCollapsed, false, title));
        } else {
            addTitleView(title, marginStart, new PrimaryGroupTitleBehavior(this,
                    showListIconPadding, showTitleCollapsed, showTitleCollapsed, false, title,
                    secondaryTitle));
            TextView secondaryView = addTitleView(secondaryTitle, marginStart,
                    new SecondaryGroupTitleBehavior(this, showListIconPadding, showTitleCollapsed,
                            false, title, secondaryTitle));
            // Starts from the primary text appearance and is then set to the secondary size;
            // getDimensionPixelSize already gives px, hence COMPLEX_UNIT_PX.
            secondaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.mfvc_secondary_font02_size_dp));
        }
    }

    /**
     * Each call adds a new view, so calling initTitleView again adds more title views rather than
     * replacing the old ones.
     */
    private TextView addTitleView(String text, int marginStart, CoordinatorLayout.Behavior behavior) {
        TextView titleView = new TextView(this);
        titleView.setTextAppearance(R.style.mfvc_appbar_sink_primary_font);
        titleView.setText(text);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored at the coordinator's top-start corner; marginStart gives the horizontal start.
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.setMarginStart(marginStart);
        lp.setBehavior(behavior);
        mRootCoordinatorLy.addView(titleView, lp);
        return titleView;
    }
}
