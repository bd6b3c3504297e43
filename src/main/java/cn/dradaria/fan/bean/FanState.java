package cn.dradaria.fan.bean;

import java.util.Objects;

/**
 * The inputs the controller decides the fan from; the controller keeps a current and a last copy
 * and compares them.
 */
public class FanState {
    private boolean mCalling = false;
    private boolean mGameScene = false;
    private boolean mQuickCharge = false;
    private boolean mRunning = false;
    private boolean mManualEnable = false;
    private boolean mIntelligentFanMode = false;
    /**
     * Starts locked, so nothing turns the fan on before the screen lock state is first read.
     */
    private boolean mScreenUnlocked = false;

    public boolean isCalling() {
        return mCalling;
    }

    public void setCalling(boolean calling) {
        mCalling = calling;
    }

    public boolean isGameScene() {
        return mGameScene;
    }

    public void setGameScene(boolean gameScene) {
        mGameScene = gameScene;
    }

    public boolean isQuickCharge() {
        return mQuickCharge;
    }

    public void setQuickCharge(boolean quickCharge) {
        mQuickCharge = quickCharge;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void setRunning(boolean running) {
        mRunning = running;
    }

    public boolean isManualEnable() {
        return mManualEnable;
    }

    public void setManualEnable(boolean manualEnable) {
        mManualEnable = manualEnable;
    }

    public boolean isIntelligentFanMode() {
        return mIntelligentFanMode;
    }

    public void setIntelligentFanMode(boolean intelligentFanMode) {
        mIntelligentFanMode = intelligentFanMode;
    }

    public boolean isScreenUnlocked() {
        return mScreenUnlocked;
    }

    public void setScreenUnlocked(boolean screenUnlocked) {
        mScreenUnlocked = screenUnlocked;
    }

    public void copyFrom(FanState state) {
        mCalling = state.mCalling;
        mGameScene = state.mGameScene;
        mQuickCharge = state.mQuickCharge;
        mRunning = state.mRunning;
        mManualEnable = state.mManualEnable;
        mIntelligentFanMode = state.mIntelligentFanMode;
        mScreenUnlocked = state.mScreenUnlocked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FanState)) {
            return false;
        }
        FanState state = (FanState) o;
        return mCalling == state.mCalling
                && mGameScene == state.mGameScene
                && mQuickCharge == state.mQuickCharge
                && mRunning == state.mRunning
                && mManualEnable == state.mManualEnable
                && mIntelligentFanMode == state.mIntelligentFanMode
                && mScreenUnlocked == state.mScreenUnlocked;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCalling, mGameScene, mQuickCharge, mRunning, mManualEnable,
                mIntelligentFanMode, mScreenUnlocked);
    }

    @Override
    public String toString() {
        return "FanState{" +
                "calling=" + mCalling +
                ", gameScene=" + mGameScene +
                ", quickCharge=" + mQuickCharge +
                ", running=" + mRunning +
                ", manualEnable=" + mManualEnable +
                ", intelligentFanMode=" + mIntelligentFanMode +
                ", screenUnlocked=" + mScreenUnlocked +
                '}';
    }
}
