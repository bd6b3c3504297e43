/*
 * Resolves a package name and caches it in the public static currentPackageName.
 * getCurrentPackageName tries three sources in order: the context's own package name, then the
 * package of the top running task or most recently used app, then the current process name with
 * any suffix after a colon removed. It stops at the first non-empty result. The process name
 * itself comes from Application.getProcessName, then a reflective ActivityThread call, then a pid
 * match against running processes.
 */
package cn.dradaria.upgrade.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Get current package name based on system API.
 */
public class PackageUtil {
    // 缓存当前前台app包名
    public static String currentPackageName;

    /**
     * 获取当前前台应用包名
     */
    public static String getCurrentPackageName(Context context) {

        // Once a non-empty name is cached, it is returned for every later call whatever context is
        // passed, even null.
        if (!TextUtils.isEmpty(currentPackageName)) {
            return currentPackageName;
        }
        if (context == null) {
            return null;
        }

        // The cache is assigned at each step, so if all three sources give empty results it stays
        // empty and the next call tries again.
        currentPackageName = context.getPackageName();
        if (TextUtils.isEmpty(currentPackageName)) {
            currentPackageName = getPkgNameForTop(context);
        }
        if (TextUtils.isEmpty(currentPackageName)) {
            currentPackageName = getPkgNameForProcessName(context);
        }
        return currentPackageName;
    }

    /**
     * 根据系统TOP ACTIVITY API获取当前前台程序包名
     */
    private static String getPkgNameForTop(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent. An absent service or an empty list skips
        // both this and the UsageStats fallback and returns null.
        List<ActivityManager.RunningTaskInfo> tasks = (am != null) ? am.getRunningTasks(1)
                : null;
        if (tasks != null && tasks.size() != 0) {
            String top = tasks.get(0).topActivity.getPackageName();
            if (!TextUtils.isEmpty(top)) {
                return top;
            }
            // 获取不到topActivity时，改用UsageStats
            long end = System.currentTimeMillis();
            UsageStatsManager statsManager = (UsageStatsManager) context
                    .getSystemService(Context.USAGE_STATS_SERVICE);
            // Queries usage from time 0 to now; a null or empty list makes the method return null.
            List<UsageStats> pkgStats = statsManager != null ? statsManager
                    .queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                            0, end) : null;
            if (pkgStats != null && pkgStats.size() > 0) {
                // Keyed by last-used time, so lastKey is the most recently used app. Entries
                // sharing a timestamp overwrite each other, with the later one in the list
                // winning.
                SortedMap<Long, UsageStats> sortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : pkgStats) {
                    sortedMap.put(usageStats.getLastTimeStamp(), usageStats);
                }
                if (sortedMap.isEmpty()) {
                    return null;
                } else {
                    return sortedMap.get(sortedMap.lastKey())
                            .getPackageName();
                }
            }
        }
        return null;
    }

    /**
     * 获取当前前台应用程序包名
     */
    private static String getPkgNameForProcessName(Context context) {
        // Each source is consulted only when the previous one returned an empty name.
        String processName = getCurrentProcessNameByApplication();
        if (TextUtils.isEmpty(processName)) {
            processName = getCurrentProcessNameByActivityThread();
        }
        if (TextUtils.isEmpty(processName)) {
            processName = getCurrentProcessNameByActivityManager(context);
        }
        if (!TextUtils.isEmpty(processName)) {
            // A name such as "com.example:push" yields "com.example", the part before the first
            // colon.
            if (processName.contains(":")) {
                return processName.split(":")[0];
            } else {
                return processName;
            }
        }
        return null;
    }

    /**
     * 方法1：
     * 通过Application的API获取当前进程名
     *
     * 注意：此方法只能在API>=28时调用
     */
    private static String getCurrentProcessNameByApplication() {
        return Application.getProcessName();
    }

    /**
     * 方法2：
     * 通过反射ActivityThread获取当前进程名
     */
    private static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        @SuppressLint("PrivateApi") Method declaredMethod = null;
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread", false,
                    Application.class.getClassLoader());
            // currentProcessName is static, so it is invoked with a null receiver. Any Throwable,
            // including a missing class or method, leaves the result null.
            declaredMethod = activityThread.getDeclaredMethod("currentProcessName",
                    new Class<?>[0]);
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null, new Object[0]);
            if (invoke instanceof String) {
                processName =  (String) invoke;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * 方法3：
     * 通过系统服务ActivityManager获取当前进程名
     */
    private static String getCurrentProcessNameByActivityManager(Context context) {
        // Finds this process by matching its own pid; returns null when no running process entry
        // has that pid.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            }
        }
        return null;
    }
}
