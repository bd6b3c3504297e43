package cn.dradaria.fan.policy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.fan.FanApplication;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Host for the controller's dump: once started (adb shell am start-service -n
 * cn.dradaria.fan/.policy.FanControllerDumpService), "adb shell dumpsys activity service
 * cn.dradaria.fan/.policy.FanControllerDumpService" prints the running controller.
 */
public class FanControllerDumpService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // No binder: the service is never bound and exists only so dumpsys can reach dump().
        return null;
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // The controller may not exist yet, so the null case prints a line instead of failing.
        FanController controller = FanApplication.getInstance().getFanController();
        if (controller == null) {
            writer.println("FanController: not started");
            return;
        }
        controller.dump(writer);
    }
}
