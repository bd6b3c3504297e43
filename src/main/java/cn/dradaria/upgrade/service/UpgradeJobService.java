/*
 * Runs upgrade commands as scheduled jobs: each accepted job's extras go to a shared UpgradeWork,
 * and every held job is finished when that work reports it has terminated. onStartJob rejects a
 * job whose command is already held, or whose recorded scheduling pid differs from the pid
 * UpgradeWork reports. Otherwise it keeps the parameters and forwards the extras as an Intent. The
 * listener must be wired in onCreate before any work starts, and onStopJob only drops the job from
 * the held list.
 */
package cn.dradaria.upgrade.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.upgrade.util.NuLog;

import java.util.ArrayList;
import java.util.List;

public class UpgradeJobService extends JobService implements UpgradeWork.WorkListener {

    private static final String TAG = "UpgradeJobService";

    private UpgradeWork mUpgradeWork = new UpgradeWork();
    /**
     * Jobs accepted but not yet finished; onWorkTerminated finishes and clears all of them at
     * once.
     */
    private List<JobParameters> mJobParameters = new ArrayList<>();

    public UpgradeJobService() {
    }

    @Override public void onCreate() {
        super.onCreate();
        // The listener is set before UpgradeWork.onCreate so that any termination callback reaches
        // this service.
        mUpgradeWork.setWorkListener(this);
        mUpgradeWork.onCreate(this, TAG);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        mUpgradeWork.onDestroy();
    }

    @Override public void onWorkTerminated() {
        NuLog.i(TAG, "onWorkTerminated:" + mJobParameters.size());
        for (JobParameters params : mJobParameters) {
            NuLog.d(TAG, "jobFinished:" + toJobStr(params));
            // Passing false asks the scheduler not to reschedule the finished job.
            jobFinished(params, false);
        }
        mJobParameters.clear();
    }

    @Override public boolean onStartJob(JobParameters params) {
        NuLog.i(TAG, "onStartJob" + ":" + toJobStr(params));

        //step1:check replaced
        Bundle extras = params.getTransientExtras();
        // Bundle.getInt returns 0 for a missing key, so two jobs without a command count as
        // duplicates.
        final int cmd = getCmd(extras);
        for (JobParameters jobParameters : mJobParameters) {
            Bundle item = jobParameters.getTransientExtras();
            if (getCmd(item) == cmd) {
                NuLog.w(TAG, "FORBIDDEN: has contain sample cmd");
                return false;
            }
        }
        //step2:check rebooted again
        int newPid = mUpgradeWork.getDownloadCallingPid(extras);
        // The default of -1 means the job carried no pid, which skips the check below.
        int oldPid = extras.getInt(UpgradeConsDef.KEY_JOB_PID, -1);
        NuLog.d(TAG, "oldPid:" + oldPid + " newPid:" + newPid);
        // For example, a job stored with pid 1234 but started when UpgradeWork reports 5678 is
        // refused and never added to the held list.
        if (oldPid != -1 && oldPid != newPid) {
            NuLog.w(TAG, "FORBIDDEN: this job from system cache");
            return false;
        }

        //step3:start work
        mJobParameters.add(params);
        Intent intent = new Intent();
        intent.putExtras(extras);
        mUpgradeWork.onStartCommand(intent);
        // Returning true keeps the job running until jobFinished is called from onWorkTerminated.
        return true;
    }

    @Override public boolean onStopJob(JobParameters params) {
        NuLog.i(TAG, "onStopJob" + ":" + toJobStr(params));
        for (JobParameters jobParameters : mJobParameters) {
            if (jobParameters.getJobId() == params.getJobId()) {
                NuLog.w(TAG, "onStopJob find in running job");
                // The loop breaks right after removing the entry, because continuing a for-each
                // over a modified ArrayList throws ConcurrentModificationException.
                mJobParameters.remove(jobParameters);
                break;
            }
        }
        // Returning false tells the scheduler not to retry the stopped job.
        return false;
    }

    private static String toJobStr(JobParameters params) {
        return params.getJobId() + "-" + getExtraInfos(params);
    }

    private static int getCmd(Bundle extras) {
        return extras.getInt(UpgradeConsDef.KEY_CMD);
    }

    private static int getJobPid(Bundle extras) {
        return extras.getInt(UpgradeConsDef.KEY_JOB_PID);
    }

    private static String getExtraInfos(JobParameters params) {
        Bundle extras = params.getTransientExtras();
        int cmd = getCmd(extras);
        int jobPid = getJobPid(extras);
        return "CMD:" + cmd + " JOB_PID:" + jobPid;
    }
}
