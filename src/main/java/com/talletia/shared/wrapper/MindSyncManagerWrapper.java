/*
 * Relays system events and requests to the static methods of MindSyncManager.Trigger, with one
 * wrapper per trigger method taking the same arguments in the same order. Each wrapper catches any
 * Exception the trigger throws and logs its message as a warning under TAG, so the calling code
 * keeps running when the trigger fails. Errors are not caught and still propagate. The class holds
 * no state and imposes no call order, so pairing such as acquire with release or register with
 * unregister is left to callers. The two int-returning wrappers substitute 0 when the call fails.
 */
package com.talletia.shared.wrapper;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.talletia.performance.mindsync.MindSyncManager;
import com.talletia.performance.scene.ITaskCallback;

import java.util.Map;

public class MindSyncManagerWrapper {
    /**
     * Log tag shared by every warning this class writes when a forwarded call throws.
     */
    public static final String TAG = "MindSyncManagerWrapper";
    public static final String TAG_FOR_FAN_FULL_SPEED = "cn.dradaria.fan.full.speed";
    public static final int PERFORMANCE_LOCK_TYPE_FAN_FULL_SPEED = 113;

    /**
     * Activity-resuming event: all eight arguments, including callingUid and the source process
     * name, pass through unchanged and none is validated here.
     */
    public static void noteResumingActivity(int pid, int uid, String packageName,
                                            String activityName, boolean isTopFullScreenActivity, int userId, String sourceProc, int callingUid) {
        try {
            MindSyncManager.Trigger.noteResumingActivity(pid, uid, packageName, activityName, isTopFullScreenActivity, userId, sourceProc, callingUid);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Resumed counterpart of noteResumingActivity. It carries an int source in place of the
     * full-screen flag, source process name and callingUid.
     */
    public static void noteResumedActivity(int pid, int uid, String packageName,
                                           String activityName,int userId, int source){
        try {
            MindSyncManager.Trigger.noteResumedActivity( pid,  uid,  packageName, activityName, userId, source);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Pausing event: unlike the resume calls it takes no userId but adds changingProcString, which
     * is passed on as given.
     */
    public static void notePausingActivity(int pid, int uid, String packageName,
                                            String activityName, boolean isTopFullScreenActivity, String sourceProc, String changingProcString, int callingUid) {
        try {
            MindSyncManager.Trigger.notePausingActivity(pid, uid, packageName, activityName, isTopFullScreenActivity, sourceProc, changingProcString, callingUid);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Stopping event, forwarded with pid, uid, package, activity and userId only.
     */
    public static void noteStoppingActivity(int pid, int uid, String packageName,
                                            String activityName,int userId) {
        try {
             MindSyncManager.Trigger.noteStoppingActivity(pid, uid,packageName,activityName, userId);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }

    }

    /**
     * Process removal and the resumed-app death note below share the same four identity arguments.
     * A throwing trigger is only logged, so the caller gets no signal of failure.
     */
    public static void noteRemovingProcess(int pid, int uid, String packageName,
                                            String activityName) {
        try {
            MindSyncManager.Trigger.noteRemovingProcess(pid,uid,packageName,activityName);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public static void noteResumedAppDie(int pid, int uid, String packageName,
                                          String activityName){
         try {
              MindSyncManager.Trigger.noteResumedAppDie(pid,uid,packageName,activityName);
            } catch (Exception e) {
             Log.w(TAG, e.getMessage());
          }

    }

    /**
     * Screen state is passed as a raw int. Its values are interpreted by the trigger, not checked
     * here.
     */
    public static void noteScreenState(int screenState){
        try {
            MindSyncManager.Trigger.noteScreenState(screenState);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Widest relay in the class: thirteen arguments, including the Intent and the caller package
     * and activity, are handed over in declaration order.
     */
    public static void noteAppForeground(int uid, String packageName, String processName, int pid,
                                         String title, int actty, String activityName, long durationMillis, boolean fullScreen,
                                         Intent intent, String callerPkg, String callerActivity, boolean offTask) {
        try {
            MindSyncManager.Trigger.noteAppForeground(uid,packageName,processName,pid,title,actty,activityName,durationMillis,fullScreen,intent,
                    callerPkg,callerActivity,offTask);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Argument order differs from noteAppForeground: pkg precedes state and processName, and actty
     * comes last, so callers must follow this signature rather than the foreground one.
     */
    public static void noteAppBackground(int uid,String pkg, int state, String processName,long durationMillis, int actty) {
        try {
            MindSyncManager.Trigger.noteAppBackground(uid, pkg,state,processName,durationMillis,actty);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Returns the trigger's int result for the given command type and JSON string.
     */
    public static int boostForTgpa(int uid, int cmdType, String jsonStr) {
        try {
            return MindSyncManager.Trigger.boostForTgpa(uid, cmdType, jsonStr);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
            // A thrown exception maps to 0, so a caller cannot tell a failure from a trigger that
            // itself returned 0.
            return 0;
        }
    }

    /**
     * Same rule as boostForTgpa: the trigger's result on success, 0 on any exception.
     */
    public static int setThreadCpusetForTgpa(int tid, boolean isSched) {
        try {
            return MindSyncManager.Trigger.setThreadCpusetForTgpa(tid, isSched);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
            return 0;
        }
    }

    public static void noteFocusChangedLw(String focusedWindowName) {
        try {
            MindSyncManager.Trigger.noteFocusChangedLw(focusedWindowName);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * releasePerformanceLock receives only the IBinder token, so a caller must keep the token
     * passed here to release the lock later. timeOut is forwarded with no unit conversion.
     */
    public static void acquirePerformanceLock(IBinder token, String packageName, int tag, long timeOut) {
        try {
            MindSyncManager.Trigger.acquirePerformanceLock(token, packageName, tag, timeOut);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public static void releasePerformanceLock(IBinder token) {
        try {
            MindSyncManager.Trigger.releasePerformanceLock(token);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    public static void noteWakeUp(String reason, int callerPid, String callerPackage) {
        try {
            MindSyncManager.Trigger.noteWakeUp(reason, callerPid, callerPackage);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * GPS start and end take identical six-argument lists. Each is forwarded on its own, and no
     * pairing between them is tracked in this class.
     */
    public static void noteStartGps(int Pid,int uid, String eventName , String processName,long seconds, long wakeMillocs){
        try {
            MindSyncManager.Trigger.noteStartGps(Pid,uid,eventName,processName,seconds,wakeMillocs);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }

    };

    public static void noteEndGps(int Pid,int uid, String eventName ,String processName,long seconds,long wakeMillocs){
        try {
            MindSyncManager.Trigger.noteEndGps(Pid,uid,eventName,processName,seconds,wakeMillocs);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    /**
     * Network-position start and end follow the same shape as the GPS pair.
     */
    public static void noteStartNetworkPosition(int Pid,int uid, String eventName ,String processName,long seconds, long wakeMillocs){
        try {
            MindSyncManager.Trigger.noteStartNetworkPosition(Pid,uid,eventName,processName,seconds,wakeMillocs);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    public static void noteEndNetworkPosition(int Pid,int uid, String eventName ,String processName,long seconds,long wakeMillocs){
        try {
            MindSyncManager.Trigger.noteEndNetworkPosition(Pid,uid,eventName,processName,seconds,wakeMillocs);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    /**
     * Music start and end carry only pid, uid and a timestamp.
     */
    public static void noteStartMusic(int Pid,int uid, long timestamp){
        try {
            MindSyncManager.Trigger.noteStartMusic(Pid,uid,timestamp);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    public static void noteEndMusic(int Pid,int uid, long timestamp){
        try {
            MindSyncManager.Trigger.noteEndMusic(Pid,uid,timestamp);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    /**
     * Deep and light idle states are separate relays, each taking a raw int.
     */
    public static void noteIdleState(int idleState){
        try {
            MindSyncManager.Trigger.noteIdleState(idleState);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    public static void noteLightIdleState(int lightIdleState){
        try {
            MindSyncManager.Trigger.noteLightIdleState(lightIdleState);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    /**
     * Install and uninstall events pass the Bundle through as is. Its keys are read by the
     * trigger, not here.
     */
    public static void installEvent(Bundle data){
            try {
                MindSyncManager.Trigger.installEvent(data);
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
    };

    public static void uninstallEvent(Bundle data){
        try {
            MindSyncManager.Trigger.uninstallEvent(data);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    /**
     * Camera use is reported through one call with a boolean, rather than through a start and end
     * pair like the events above.
     */
    public static void noteAppUsingCamera(int Pid, String eventName, int uid, String processName,long seconds,boolean beOpened){
        try {
            MindSyncManager.Trigger.noteAppUsingCamera(Pid,eventName,uid,processName,seconds,beOpened);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    public static void noteAppAnrCrash(String eventName, int Pid,String processName,long seconds){
        try {
            MindSyncManager.Trigger.noteAppAnrCrash(eventName,Pid,processName,seconds);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    /**
     * Thread lag is forwarded with its duration in milliseconds and a path string.
     */
    public static void  noteThreadLag(String eventName, String processName,long seconds,
                                      long lagMillis,String path){
        try {
            MindSyncManager.Trigger.noteThreadLag(eventName,processName,seconds,lagMillis,path);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    public static void  noteDefendEvent(String eventName, int percent){
        try {
            MindSyncManager.Trigger.noteDefendEvent(eventName,percent);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    /**
     * Generic event relay: package, tag and Bundle go through unchanged.
     */
    public static void  noteCommonEvent(String pkg,String tag,Bundle param){
        try {
            MindSyncManager.Trigger.noteCommonEvent(pkg,tag,param);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    public static void  noteAppUsingSensor(String processName,int pid,String packageName,long action){
        try {
            MindSyncManager.Trigger.noteAppUsingSensor(processName,pid,packageName,action);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    public static void  noteRevokePermission(String packageName,String permissionName,String permissionResult){
        try {
            MindSyncManager.Trigger.noteRevokePermission(packageName,permissionName,permissionResult);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    /**
     * Node and system property writes are delegated whole. Key and value are not checked before
     * forwarding, and a failure is logged rather than reported.
     */
    public static void setNodeValue(String node,String value){
        try {
            MindSyncManager.Trigger.setNodeValue(node,value);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    public static void setSystemProperties(String key,String value){
        try {
            MindSyncManager.Trigger.setSystemProperties(key,value);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };
    /**
     * Event type, binder and Bundle are forwarded as given.
     */
    public static void reportEvent(int eventType, IBinder binder, Bundle param){
        try {
            MindSyncManager.Trigger.reportEvent(eventType,binder,param);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    /**
     * Both register wrappers are matched by unregisterCallback in this class, which receives only
     * the callback object.
     */
    public static void registerCallback(ITaskCallback callback, long eventData){
        try {
            MindSyncManager.Trigger.registerCallback(callback,eventData);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    public static void registerCallbackWithFilter(ITaskCallback callback, long eventData, Bundle filterBundle){
        try {
            MindSyncManager.Trigger.registerCallbackWithFilter(callback,eventData, filterBundle);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    public static void unregisterCallback(ITaskCallback callback ){
        try {
            MindSyncManager.Trigger.unregisterCallback(callback);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    /**
     * Dependent lock variant. The raw Map of dependencies is passed unchecked, and this class
     * pairs it with releasePerformanceLockDepend, which also takes only the token.
     */
    public static void acquirePerformanceLockDepend(IBinder token, String tag, int eventTag, long timeOut, Map dependency){
        try {
            MindSyncManager.Trigger.acquirePerformanceLockDepend(token,tag, eventTag, timeOut,dependency);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    public static void releasePerformanceLockDepend(IBinder token){
        try {
            MindSyncManager.Trigger.releasePerformanceLockDepend(token);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    /**
     * Forwards an fps config value together with package, project and device strings.
     */
    public static void setFps(String packageName, String  projectName, int configValue, String  deviceIp){
        try {
            MindSyncManager.Trigger.setFps(packageName,projectName, configValue,deviceIp);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    /**
     * Per-app fps request keyed by package name and user id.
     */
    public static void setAppFps(String packageName, int userId){
        try {
            MindSyncManager.Trigger.setAppFps(packageName,userId);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    };

    /**
     * App death note that carries only the package name.
     */
    public static void noteAppDied(String packageName) {
        try {
            MindSyncManager.Trigger.noteAppDied(packageName);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }
}
