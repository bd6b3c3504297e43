package com.talletia.performance.scene;

/**
 * Stand-in for the vendor performance service's task callback (a device/OS part, not rebuilt
 * here): the app only hands instances to MindSyncManager.Trigger to register and unregister.
 */
public interface ITaskCallback {
}
