/*
 * Declares the fan controller: it is started once, told about changes in calling, game scene,
 * quick charge, running, manual and screen lock states, and can dump its state.
 */
package cn.dradaria.fan.policy;

import java.io.PrintWriter;

/**
 * Nubia Controller interface.
 */
public interface FanController {
    void start();

    void notifyCallingStateChanged(boolean isCalling);

    void notifyGameSceneStateChanged(boolean isGame);

    void notifyQuickChargeStateChanged(boolean isQuickCharge);

    void notifyRunningStateChanged(boolean isRunning);

    void notifyManualStateChanged(boolean isManual, boolean isResponseIntelligentMode);

    void notifyScreenLockStateChanged(boolean isUnlock);

    void notifyFanStateChanged();

    void dump(PrintWriter writer);
}
