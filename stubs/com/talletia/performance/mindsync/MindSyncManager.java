/*
 * Keeps performance locks by token in static maps and records reports as readable strings, all
 * under the class lock. A lock with a timeout above 0 expires against uptimeMillis; one with 0 or
 * less stays held until released. Expired entries stay in the map but no longer count as held.
 * isPerformanceLockHeld reads only the plain locks, not the ones acquired with a dependency.
 */
package com.talletia.performance.mindsync;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.talletia.gameassist.GameAssistController;
import com.talletia.performance.scene.ITaskCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor performance service (a device/OS part, not rebuilt here). Trigger keeps
 * the performance locks it is given, by token, until they are released or their timeout (when
 * above 0) runs out, so a run can see e.g. the fan's full-speed lock held or released
 * (isPerformanceLockHeld). It keeps the registered task callbacks, writes nodes into the
 * game-assist stand-in's sysfs folder, sets system properties, and records every other report it
 * gets, in order (getEvents).
 */
public class MindSyncManager {

    public static class Trigger {
        private static final Map<IBinder, Lock> sLocks = new HashMap<>();
        private static final Map<IBinder, Lock> sDependLocks = new HashMap<>();
        private static final Map<ITaskCallback, Long> sCallbacks = new HashMap<>();
        private static final List<String> sEvents = new ArrayList<>();

        private static final class Lock {
            final String tag;
            final int eventTag;
            final long deadline;

            Lock(String tag, int eventTag, long timeOut) {
                this.tag = tag;
                this.eventTag = eventTag;
                this.deadline = timeOut > 0 ? SystemClock.uptimeMillis() + timeOut : Long.MAX_VALUE;
            }

            boolean isHeld() {
                return SystemClock.uptimeMillis() < deadline;
            }
        }

        /**
         * True while a lock with this tag is held, by any token.
         */
        public static synchronized boolean isPerformanceLockHeld(String tag) {
            for (Lock lock : sLocks.values()) {
                if (lock.tag.equals(tag) && lock.isHeld()) {
                    return true;
                }
            }
            return false;
        }

        public static synchronized List<String> getEvents() {
            return new ArrayList<>(sEvents);
        }

        public static synchronized boolean isCallbackRegistered(ITaskCallback callback) {
            return sCallbacks.containsKey(callback);
        }

        private static synchronized void note(String name, Object... args) {
            sEvents.add(name + Arrays.deepToString(args));
        }

        public static synchronized void acquirePerformanceLock(IBinder token, String packageName, int tag, long timeOut) {
            sLocks.put(token, new Lock(packageName, tag, timeOut));
        }

        public static synchronized void releasePerformanceLock(IBinder token) {
            sLocks.remove(token);
        }

        public static synchronized void acquirePerformanceLockDepend(IBinder token, String tag, int eventTag, long timeOut, Map dependency) {
            sDependLocks.put(token, new Lock(tag, eventTag, timeOut));
        }

        public static synchronized void releasePerformanceLockDepend(IBinder token) {
            sDependLocks.remove(token);
        }

        public static synchronized void registerCallback(ITaskCallback callback, long eventData) {
            sCallbacks.put(callback, eventData);
        }

        public static synchronized void registerCallbackWithFilter(ITaskCallback callback, long eventData, Bundle filterBundle) {
            sCallbacks.put(callback, eventData);
        }

        public static synchronized void unregisterCallback(ITaskCallback callback) {
            sCallbacks.remove(callback);
        }

        public static void setNodeValue(String node, String value) {
            GameAssistController.getInstance().writeNode(node, value);
        }

        public static void setSystemProperties(String key, String value) {
            SystemProperties.set(key, value);
        }

        public static void noteResumingActivity(int pid, int uid, String packageName, String activityName,
                boolean isTopFullScreenActivity, int userId, String sourceProc, int callingUid) {
            note("noteResumingActivity", pid, uid, packageName, activityName, isTopFullScreenActivity, userId, sourceProc, callingUid);
        }

        public static void noteResumedActivity(int pid, int uid, String packageName, String activityName, int userId, int source) {
            note("noteResumedActivity", pid, uid, packageName, activityName, userId, source);
        }

        public static void notePausingActivity(int pid, int uid, String packageName, String activityName,
                boolean isTopFullScreenActivity, String sourceProc, String changingProcString, int callingUid) {
            note("notePausingActivity", pid, uid, packageName, activityName, isTopFullScreenActivity, sourceProc, changingProcString, callingUid);
        }

        public static void noteStoppingActivity(int pid, int uid, String packageName, String activityName, int userId) {
            note("noteStoppingActivity", pid, uid, packageName, activityName, userId);
        }

        public static void noteRemovingProcess(int pid, int uid, String packageName, String activityName) {
            note("noteRemovingProcess", pid, uid, packageName, activityName);
        }

        public static void noteResumedAppDie(int pid, int uid, String packageName, String activityName) {
            note("noteResumedAppDie", pid, uid, packageName, activityName);
        }

        public static void noteScreenState(int screenState) {
            note("noteScreenState", screenState);
        }

        public static void noteAppForeground(int uid, String packageName, String processName, int pid, String title,
                int actty, String activityName, long durationMillis, boolean fullScreen, Intent intent,
                String callerPkg, String callerActivity, boolean offTask) {
            note("noteAppForeground", uid, packageName, processName, pid, title, actty, activityName, durationMillis,
                    fullScreen, intent, callerPkg, callerActivity, offTask);
        }

        public static void noteAppBackground(int uid, String pkg, int state, String processName, long durationMillis, int actty) {
            note("noteAppBackground", uid, pkg, state, processName, durationMillis, actty);
        }

        /**
         * Recorded; 0 tells the request was taken.
         */
        public static int boostForTgpa(int uid, int cmdType, String jsonStr) {
            note("boostForTgpa", uid, cmdType, jsonStr);
            return 0;
        }

        public static int setThreadCpusetForTgpa(int tid, boolean isSched) {
            note("setThreadCpusetForTgpa", tid, isSched);
            return 0;
        }

        public static void noteFocusChangedLw(String focusedWindowName) {
            note("noteFocusChangedLw", focusedWindowName);
        }

        public static void noteWakeUp(String reason, int callerPid, String callerPackage) {
            note("noteWakeUp", reason, callerPid, callerPackage);
        }

        public static void noteStartGps(int pid, int uid, String eventName, String processName, long seconds, long wakeMillocs) {
            note("noteStartGps", pid, uid, eventName, processName, seconds, wakeMillocs);
        }

        public static void noteEndGps(int pid, int uid, String eventName, String processName, long seconds, long wakeMillocs) {
            note("noteEndGps", pid, uid, eventName, processName, seconds, wakeMillocs);
        }

        public static void noteStartNetworkPosition(int pid, int uid, String eventName, String processName, long seconds, long wakeMillocs) {
            note("noteStartNetworkPosition", pid, uid, eventName, processName, seconds, wakeMillocs);
        }

        public static void noteEndNetworkPosition(int pid, int uid, String eventName, String processName, long seconds, long wakeMillocs) {
            note("noteEndNetworkPosition", pid, uid, eventName, processName, seconds, wakeMillocs);
        }

        public static void noteStartMusic(int pid, int uid, long timestamp) {
            note("noteStartMusic", pid, uid, timestamp);
        }

        public static void noteEndMusic(int pid, int uid, long timestamp) {
            note("noteEndMusic", pid, uid, timestamp);
        }

        public static void noteIdleState(int idleState) {
            note("noteIdleState", idleState);
        }

        public static void noteLightIdleState(int lightIdleState) {
            note("noteLightIdleState", lightIdleState);
        }

        public static void installEvent(Bundle data) {
            note("installEvent", data);
        }

        public static void uninstallEvent(Bundle data) {
            note("uninstallEvent", data);
        }

        public static void noteAppUsingCamera(int pid, String eventName, int uid, String processName, long seconds, boolean beOpened) {
            note("noteAppUsingCamera", pid, eventName, uid, processName, seconds, beOpened);
        }

        public static void noteAppAnrCrash(String eventName, int pid, String processName, long seconds) {
            note("noteAppAnrCrash", eventName, pid, processName, seconds);
        }

        public static void noteThreadLag(String eventName, String processName, long seconds, long lagMillis, String path) {
            note("noteThreadLag", eventName, processName, seconds, lagMillis, path);
        }

        public static void noteDefendEvent(String eventName, int percent) {
            note("noteDefendEvent", eventName, percent);
        }

        public static void noteCommonEvent(String pkg, String tag, Bundle param) {
            note("noteCommonEvent", pkg, tag, param);
        }

        public static void noteAppUsingSensor(String processName, int pid, String packageName, long action) {
            note("noteAppUsingSensor", processName, pid, packageName, action);
        }

        public static void noteRevokePermission(String packageName, String permissionName, String permissionResult) {
            note("noteRevokePermission", packageName, permissionName, permissionResult);
        }

        public static void reportEvent(int eventType, IBinder binder, Bundle param) {
            note("reportEvent", eventType, binder, param);
        }

        public static void setFps(String packageName, String projectName, int configValue, String deviceIp) {
            note("setFps", packageName, projectName, configValue, deviceIp);
        }

        public static void setAppFps(String packageName, int userId) {
            note("setAppFps", packageName, userId);
        }

        public static void noteAppDied(String packageName) {
            note("noteAppDied", packageName);
        }
    }
}
