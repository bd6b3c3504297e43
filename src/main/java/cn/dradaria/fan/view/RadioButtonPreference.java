/*
 * A preference row whose radio button shows mSelected, applied each time the row is bound. A click
 * only hands the row to the listener, and the listener changes the check through setSelected,
 * which asks for a rebind when the value really changes.
 */
package cn.dradaria.fan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import cn.dradaria.fan.R;

/**
 * A row with a radio button; a click on the row is handed to the listener, which decides the
 * selection through setSelected.
 */
public class RadioButtonPreference extends Preference {
    private static final String TAG = RadioButtonPreference.class.getSimpleName();

    public interface OnRadioButtonClickedListener {
        void onRadioButtonClicked(RadioButtonPreference preference);
    }

    private OnRadioButtonClickedListener mListener;
    /**
     * Only setSelected changes this; clicking the row leaves it as it is.
     */
    private boolean mSelected;

    public RadioButtonPreference(Context context) {
        this(context, null);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The row layout and the widget layout both come from app resources; onBindViewHolder
        // looks up R.id.radio_button in the bound view.
        setLayoutResource(R.layout.radio_button_preference_widget);
        setWidgetLayoutResource(R.layout.preference_widget_radiobutton);
    }

    public void setOnRadioButtonClickedListener(OnRadioButtonClickedListener listener) {
        mListener = listener;
    }

    /**
     * notifyChanged triggers a rebind, and the rebind is what pushes the new value into the
     * RadioButton; setting the same value again skips the rebind.
     */
    public void setSelected(boolean selected) {
        if (mSelected != selected) {
            mSelected = selected;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        RadioButton radioButton = (RadioButton) holder.findViewById(R.id.radio_button);
        radioButton.setChecked(mSelected);
    }

    @Override
    protected void onClick() {
        // Without a listener a click does nothing, and the button keeps its bound state.
        if (mListener != null) {
            mListener.onRadioButtonClicked(this);
        }
    }
}
