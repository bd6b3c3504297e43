package com.talletia.gameassist;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the vendor's game-assist system service (a device/OS part, not rebuilt here).
 * It writes and reads device nodes as files under a folder that stands for the device's sysfs:
 * the Java system property "gameassist.sysfs.root" (e.g. -Dgameassist.sysfs.root=/tmp/sysfs),
 * by default "gameassist-sysfs" under java.io.tmpdir. A node path, relative
 * ("sys/kernel/fan/fan_enable") or absolute ("/sys/class/leds/..."), is taken below that folder,
 * so no run touches the machine's real /sys. A run reports a resumed full-screen activity with
 * notifyFullActivityResumed, which hands it to every registered callback.
 */
public class GameAssistController {
    public static final String PROP_SYSFS_ROOT = "gameassist.sysfs.root";

    private static final GameAssistController sInstance = new GameAssistController();

    private final List<FullActivityResumedCallback> mCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Told of each activity that resumes full screen; extras carries "task_hash_code".
     */
    public interface FullActivityResumedCallback {
        void onFullActivityResumed(ComponentName componentName, ActivityInfo info, int windowingMode,
                int activityType, int configChanges, int displayId, int pid, int taskId, Bundle extras);
    }

    public static GameAssistController getInstance() {
        return sInstance;
    }

    /**
     * The file that stands for a device node.
     */
    public static File nodeFile(String path) {
        String root = System.getProperty(PROP_SYSFS_ROOT);
        if (root == null || root.isEmpty()) {
            root = new File(System.getProperty("java.io.tmpdir"), "gameassist-sysfs").getPath();
        }
        return new File(root, path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * The node is made when missing, as the device's driver would have it.
     */
    public void writeNode(String path, String value) {
        File node = nodeFile(path);
        node.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(node)) {
            writer.write(value);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write node " + node, e);
        }
    }

    /**
     * Hands the node's first line to the callback, or "" when the node cannot be read.
     */
    public void readNode(String path, Consumer<String> callback) {
        String value = "";
        try (BufferedReader reader = new BufferedReader(new FileReader(nodeFile(path)))) {
            String line = reader.readLine();
            value = line == null ? "" : line;
        } catch (IOException e) {
            value = "";
        }
        callback.accept(value);
    }

    public void registerFullActivityResumedCallback(FullActivityResumedCallback callback) {
        mCallbacks.add(callback);
    }

    /**
     * Reports a resumed full-screen activity to the callbacks, on the caller's thread.
     */
    public void notifyFullActivityResumed(ComponentName componentName, ActivityInfo info, int windowingMode,
            int activityType, int configChanges, int displayId, int pid, int taskId, Bundle extras) {
        for (FullActivityResumedCallback callback : mCallbacks) {
            callback.onFullActivityResumed(componentName, info, windowingMode, activityType, configChanges,
                    displayId, pid, taskId, extras);
        }
    }
}
