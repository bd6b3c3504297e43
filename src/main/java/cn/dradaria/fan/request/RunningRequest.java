package cn.dradaria.fan.request;

import android.content.Context;
import android.os.Handler;

import cn.dradaria.fan.policy.FanController;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.util.SystemMgr;

import java.io.PrintWriter;

/**
 * Tells the controller whether a benchmark app is in front, as SystemMgr reports it.
 */
public class RunningRequest extends FanRequest {
    private static final String LOG_TAG = "RunningRequest";
    /**
     * This stays false until SystemMgr sends its first report.
     */
    private boolean mIsRunning = false;

    public RunningRequest(FanController controller, Context context, Handler handler) {
        super(controller, context, handler);
        this.name = LOG_TAG;
        init();
    }

    private void init() {
        // SystemMgr reports only transitions; nothing runs in front before its first report.
        SystemMgr.getInstance(mContext, mHandler).setOnRunningListener(isRunningMode -> {
            FLog.d(LOG_TAG, "[onRunningListener] isRunningMode:" + isRunningMode);
            // Stored before notifying, so dump shows the state the controller was last given.
            mIsRunning = isRunningMode;
            mFanController.notifyRunningStateChanged(mIsRunning);
        });
    }

    @Override
    public void dump(PrintWriter writer) {
        writer.println(LOG_TAG + ":");
        writer.println("\t mIsRunning = " + mIsRunning);
        writer.println("");
    }
}
