package cn.dradaria.fan.base.fragment;

import android.app.Fragment;

/**
 * Base of the pages held in the framework fragment manager: a page can close its activity and
 * set the activity's result.
 */
public class SettingsPreferenceFragment extends Fragment {

    public void finish() {
        getActivity().finish();
    }

    public void setResult(int resultCode) {
        getActivity().setResult(resultCode);
    }
}
