/*
 * Adapts an activity-event callback so subclasses see only type, package, class and state, and
 * records whether registration under a derived name succeeded so repeated register or unregister
 * calls are skipped; it also checks a secure setting for one launcher package.
 */
package com.talletia.activityevent;

import android.content.Context;
import android.provider.Settings;

import com.talletia.shared.wrapper.ActivityEventsManagerWrapper;

public abstract class AbsActivityEventMonitor extends ActivityEventsManagerWrapper.InnerCallback {

    public static final String ACTIVITY_EVENT_REGISTER_NAME = "RedMagic";
    private boolean mIsRegister;
    private String mName;
    public Context mContext;

    public AbsActivityEventMonitor(Context context, String name){
        mContext = context;
        // The name passed in is wrapped as prefix, underscore, name, then "InnerCallback"; for
        // example "Game" becomes "<prefix>_GameInnerCallback".
        mName = ACTIVITY_EVENT_REGISTER_NAME + "_" + name + "InnerCallback";
    }

    @Override
    public void onActivityEvent(int type, String packageName, String className, String state, int pid, int userId, int where) {
        // The pid, userId and where values are dropped here.
        onActivityEvent(type, packageName, className, state);
    }

    abstract void onActivityEvent(int type, String packageName, String className, String state);

    public void registerActivityEvent(int where){
        if(!mIsRegister) {
            // A failed add leaves the flag false, so a later call retries.
            mIsRegister = ActivityEventsManagerWrapper.addInnerCallBack(mName, this, where);
        }
    }

    public void unregisterActivityEvent(){
        if(mIsRegister) {
            // The flag clears only when the wrapper reports the removal succeeded.
            mIsRegister = !ActivityEventsManagerWrapper.delCallBack(mName);
        }
    }

    public boolean isGameLauncherResumed(){

        // If the lookup throws, this fallback stays and the check returns false.
        String current = "default_home";
        try {
            current = Settings.Secure.getString(mContext.getContentResolver(), "default_home");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Putting the constant first means a null setting gives false instead of throwing.
        return "cn.dradaria.gamelauncher".equals(current);
    }
}
