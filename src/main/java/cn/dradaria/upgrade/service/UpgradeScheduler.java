/*
 * Routes an upgrade command Intent either to UpgradeService or to a JobScheduler job run by
 * UpgradeJobService. The command extra selects the download or install run mode from the
 * configuration. Foreground mode starts UpgradeService with notification extras. Any other mode
 * schedules an immediate job whose extras carry the caller's pid, which UpgradeJobService compares
 * when the job starts.
 */
package cn.dradaria.upgrade.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import cn.dradaria.upgrade.api.NubiaUpdateConfiguration;
import cn.dradaria.upgrade.api.RunMode;
import cn.dradaria.upgrade.util.NuLog;

public class UpgradeScheduler {

    private static final String TAG = "UpgradeScheduler";

    private UpgradeScheduler() {

    }

    public static void schedule(Context context, Intent intent,
        NubiaUpdateConfiguration configuration) {
        //step 1: check support
        boolean supportFgs = isSupportForegroundService();
        if (!supportFgs) {
            intent.setClass(context, UpgradeService.class);
            context.startService(intent);
            return;
        }
        //step 2: get run mode
        RunMode mode;
        int cmd = intent.getIntExtra(UpgradeConsDef.KEY_CMD, 0);
        // Only the download and install commands have a run mode; any other value is logged and
        // nothing is started.
        switch (cmd) {
            case UpgradeConsDef.CMD_DOWNLOAD:
                mode = configuration.getDownloadRunMode();
                break;
            case UpgradeConsDef.CMD_INSTALL:
                mode = configuration.getInstallRunMode();
                break;
            default:
                NuLog.w(TAG, "unsupport cmd:" + cmd);
                return;
        }
        NuLog.d(TAG, "cmd:" + cmd + " runMode:" + mode);
        //step 3:schedule it
        if (mode instanceof RunMode.ForegroundRunMode) {
            intent.setClass(context, UpgradeService.class);
            RunMode.ForegroundRunMode foregroundRunMode = (RunMode.ForegroundRunMode) mode;
            // UpgradeService reads these two extras back to build its foreground notification.
            intent.putExtra(UpgradeConsDef.KEY_NOTIFICATION_ICON, foregroundRunMode.getNotificationIcon());
            intent.putExtra(UpgradeConsDef.KEY_NOTIFICATION_TITLE, foregroundRunMode.getNotificationTitle());
            context.startForegroundService(intent);
        } else {
            // UpgradeJobService compares this pid when the job starts and refuses the job if it no
            // longer matches.
            intent.putExtra(UpgradeConsDef.KEY_JOB_PID, Process.myPid());
            JobScheduler scheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The cast keeps only the low 32 bits of the millisecond clock. Two schedules in the
            // same millisecond get the same id, and JobScheduler then replaces the earlier pending
            // job with the later one.
            int jobId = (int) System.currentTimeMillis();
            // An override deadline of 0 lets the job run right away even if its other constraints
            // are not met. The extras are transient, so they are not kept if the job is persisted.
            JobInfo jobInfo = new JobInfo.Builder(jobId,
                new ComponentName(context, UpgradeJobService.class)).setOverrideDeadline(0)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setTransientExtras(intent.getExtras())
                .build();
            scheduler.schedule(jobInfo);
        }
    }

    public static boolean isSupportForegroundService() {
        return true;
    }
}
