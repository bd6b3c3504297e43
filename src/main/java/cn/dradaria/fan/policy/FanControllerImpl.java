/*
 * Decides whether the fan should run, writes that decision to a kernel node and a global setting,
 * sets full speed through a performance lock, and sends open and close tracking events. Request
 * objects are created inside the delayed body of start and report changes through the notify
 * methods. Each notify method updates mCurrentFanState, updates mRequestList for the game scene,
 * quick charge and manual requests, and then calls notifyFanStateChanged. That call computes the
 * enable decision by priority and applies it only on an edge, then copies the current state into
 * mLastFanState. updateManualFanSwitchState relies on that order to detect transitions. After a
 * shutdown broadcast, mShutDown stops every later update.
 */
package cn.dradaria.fan.policy;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import cn.dradaria.fan.bean.FanState;
import cn.dradaria.fan.fanaudio.FanStartupAudioPlayer;
import cn.dradaria.fan.fanlight.FanColorfulLight;
import cn.dradaria.fan.request.CallingRequest;
import cn.dradaria.fan.request.FanRequest;
import cn.dradaria.fan.request.GameSceneRequest;
import cn.dradaria.fan.request.ManualRequest;
import cn.dradaria.fan.request.QuickChargeRequest;
import cn.dradaria.fan.request.RunningRequest;
import cn.dradaria.fan.request.ScreenLockRequest;
import cn.dradaria.fan.track.NubiaTrackManager;
import cn.dradaria.fan.util.Constants;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.util.FanStateMonitor;
import cn.dradaria.fan.util.NubiaFeature;
import cn.dradaria.fan.util.SystemMgr;
import cn.dradaria.fan.util.Utils;

import com.talletia.shared.wrapper.MindSyncManagerWrapper;

import java.io.File;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * controller impl.
 */
public class FanControllerImpl extends BroadcastReceiver implements FanController {

    /**
     * Delay in milliseconds, here 3000, before the setup in start runs on the handler.
     */
    private static final int INIT_DELAY = 3 * 1000;
    private static final String LOG_TAG = "FanController";
    /**
     * setFanEnable writes to this node when it exists and falls back to the newer path otherwise.
     * dump reads only this node and the old speed node.
     */
    private static final String NODE_PATH_FAN_ENABLE = "sys/kernel/fan/fan_enable";
    private static final String NODE_PATH_FAN_ENABLE_NEW = "sys/class/leds/fan/fan_enable";
    private static final String NODE_PATH_FAN_SPEED_LEVEL = "sys/kernel/fan/fan_speed_level";
    private static final String NODE_PATH_FAN_SPEED_LEVEL_NEW = "sys/class/leds/fan/fan_speed_level";

    private Context mContext;
    private ContentResolver mContentResolver;
    private Handler mHandler;
    /**
     * The on/off decision computed by handleUpdateTheStateOfFan on each state change.
     */
    private boolean mCurrentFanEnable = false;
    /**
     * The last value written by setFanEnable. It is compared with mCurrentFanEnable so the node is
     * written only on a change.
     */
    private boolean mLastFanEnable = false;
    /**
     * Recomputed by notifyCubeFan only while the fan is on. The open tracking event reports it as
     * the rate mode.
     */
    private boolean mShouldFullSpeed = false;
    /**
     * True only when the most recent change turned quick charge or manual mode on. Any other
     * notify clears it.
     */
    private boolean mShouldPlayFanStartupAudio = false;
    /**
     * Once set by onShutDown it is never cleared, so handleUpdateTheStateOfFan returns early from
     * then on.
     */
    private boolean mShutDown = false;
    /**
     * Holds, in arrival order, the requests currently keeping the fan on. Only the game scene,
     * quick charge and manual requests are ever added. The first entry gives the open way.
     */
    private ArrayList<FanRequest> mRequestList = new ArrayList<>();
    private FanColorfulLight mFanColorfulLight;
    private QuickChargeRequest mQuickChargeRequest;
    private RunningRequest mRunningRequest;
    private GameSceneRequest mGameSceneRequest;
    private ManualRequest mManualRequest;
    private CallingRequest mCallingRequest;
    private ScreenLockRequest mScreenLockRequest;
    /**
     * Identifies the full-speed performance lock, so release uses the same token as acquire.
     */
    private Binder mToken = new Binder();

    /**
     * Holds the latest reported conditions. mLastFanState holds the snapshot taken after the
     * previous notifyFanStateChanged, and the two are compared to detect transitions such as quick
     * charge ending.
     */
    private FanState mCurrentFanState = new FanState();
    private FanState mLastFanState = new FanState();

    /**
     * Set when an open event is sent. The close event subtracts it from the close time to get the
     * duration.
     */
    private long mFanStartTimeMill = 0;
    private long mFanCloseTimeMill = 0;

    /**
     * Open and close reasons for tracking. Each keeps its previous value when no new reason is
     * found.
     */
    private String mOpenWay = "";
    private String mCloseWay = "";

    /**
     * Only builds the handler and resolver. Nothing touches the fan until start's delayed body
     * runs.
     */
    public FanControllerImpl(Context context, Looper looper) {
        mContext = context;
        mHandler = new FanControllerHandler(this, looper);
        mContentResolver = mContext.getContentResolver();
    }

    public void start() {
        // Everything below runs on the handler looper after INIT_DELAY. Until then the request
        // fields are null, which is why updateRequestList and dump check for null.
        mHandler.postDelayed(() -> {
            FLog.i(LOG_TAG, "start...");
            // Runs before any request exists, so the fan node is forced to "0" and a leftover
            // AUTO_FAN_ON manual setting is cleared whatever the previous state was.
            resetFan();
            mFanColorfulLight = FanColorfulLight.getInstance(mContext, mHandler);
            mManualRequest = new ManualRequest(this, mContext, mHandler);
            mRunningRequest = new RunningRequest(this, mContext, mHandler);
            mGameSceneRequest = new GameSceneRequest(this, mContext, mHandler);
            mQuickChargeRequest = new QuickChargeRequest(this, mContext, mHandler);
            mCallingRequest = new CallingRequest(this, mContext, mHandler);
            mScreenLockRequest = new ScreenLockRequest(this, mContext, mHandler);
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SHUTDOWN);
            // Passing mHandler makes onReceive run on the handler thread.
            mContext.registerReceiver(this, filter, null, mHandler, Context.RECEIVER_EXPORTED);
            SystemMgr.getInstance(mContext, mHandler).init();
            FanStateMonitor.getInstance(mContext, mHandler).init();
            if (NubiaFeature.isSupportFanStartupAudio()) {
                FanStartupAudioPlayer.getInstance(mContext).init();
            }
        }, INIT_DELAY);
    }

    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            onShutDown();
        }
    }

    /**
     * A call does not enter mRequestList. It only feeds the priority check, where it forces the
     * fan off.
     */
    public void notifyCallingStateChanged(boolean isCalling) {
        mCurrentFanState.setCalling(isCalling);
        mShouldPlayFanStartupAudio = false;
        notifyFanStateChanged();
    }

    public void notifyGameSceneStateChanged(boolean isGame) {
        mCurrentFanState.setGameScene(isGame);
        mShouldPlayFanStartupAudio = false;
        // Must run before notifyFanStateChanged so the open way read during setFanEnable(true)
        // already sees this request.
        updateRequestList(mGameSceneRequest, isGame);
        notifyFanStateChanged();
    }

    public void notifyQuickChargeStateChanged(boolean isQuickCharge) {
        mCurrentFanState.setQuickCharge(isQuickCharge);
        // Requests startup audio only when quick charge turns on.
        mShouldPlayFanStartupAudio = isQuickCharge;
        updateRequestList(mQuickChargeRequest, isQuickCharge);
        notifyFanStateChanged();
    }

    public void notifyRunningStateChanged(boolean isRunning) {
        mCurrentFanState.setRunning(isRunning);
        mShouldPlayFanStartupAudio = false;
        notifyFanStateChanged();
    }

    public void notifyManualStateChanged(boolean isManual, boolean isResponseIntelligentMode) {
        mCurrentFanState.setManualEnable(isManual);
        // The intelligent-mode flag only affects the speed choice in notifyCubeFan, not whether
        // the fan is on.
        mCurrentFanState.setIntelligentFanMode(isResponseIntelligentMode);
        mShouldPlayFanStartupAudio = isManual;
        updateRequestList(mManualRequest, isManual);
        notifyFanStateChanged();
    }

    /**
     * Keeps the requests that hold the fan in the order they came, for the open and close ways;
     * a request that lets go names the close way first.
     */
    private void updateRequestList(FanRequest request, boolean holds) {
        // Returns early when the request is not yet created or when its membership already
        // matches. For example, a second game-scene "on" while it is already listed is ignored, so
        // there are no duplicates.
        if (request == null || holds == mRequestList.contains(request)) {
            return;
        }
        if (holds) {
            mRequestList.add(request);
        } else {
            // Called before removal because the close-way rule counts the list size with the
            // released request still in it.
            trackDataForFanGetCloseWay(request);
            mRequestList.remove(request);
        }
    }

    public void notifyScreenLockStateChanged(boolean isUnlock) {
        mCurrentFanState.setScreenUnlocked(isUnlock);
        mShouldPlayFanStartupAudio = false;
        notifyFanStateChanged();
    }

    public void notifyFanStateChanged() {
        FLog.i(LOG_TAG, "Change in state from: " + mLastFanState + "\n\tto: " + mCurrentFanState);
        // Must run before saveLastState, since the transition checks inside compare the previous
        // snapshot with the current state.
        handleUpdateTheStateOfFan();
        saveLastState();
    }

    private void handleUpdateTheStateOfFan() {
        if (mShutDown) {
            FLog.i(LOG_TAG, "[handleUpdateTheStateOfFan], do not update the fan state, the phone is shutdown !");
            return;
        }

        // Priority from highest to lowest: a call turns the fan off, quick charge turns it on, a
        // locked screen turns it off, manual turns it on, and game scene or running turns it on.
        // For example, quick charge during a call gives off, and quick charge with the screen
        // locked gives on.
        if (mCurrentFanState.isCalling()) {
            mCurrentFanEnable = false;
        } else {
            if (mCurrentFanState.isQuickCharge()) {
                mCurrentFanEnable = true;
            } else {
                if (!mCurrentFanState.isScreenUnlocked()) {
                    mCurrentFanEnable = false;
                } else {
                    if (mCurrentFanState.isManualEnable()) {
                        mCurrentFanEnable = true;
                    } else {
                        if ((mCurrentFanState.isGameScene() || mCurrentFanState.isRunning())) {
                            mCurrentFanEnable = true;
                        } else {
                            mCurrentFanEnable = false;
                        }
                    }
                }
            }
        }

        updateTheStateOfFan();
    }

    private boolean isFanStateChange() {
        if (!mLastFanState.equals(mCurrentFanState)) {
            FLog.i(LOG_TAG, "Change in state from: " + mLastFanState + "\n\tto: " + mCurrentFanState);
            return true;
        }
        return false;
    }

    private void saveLastState() {
        mLastFanState.copyFrom(mCurrentFanState);
    }

    private void updateTheStateOfFan() {
        // On media test builds nothing is written unless that build allows the fan, and
        // mLastFanEnable stays unchanged.
        if (NubiaFeature.isMediaTestVersion()) {
            FLog.d(LOG_TAG, "[updateTheStateOfFan], isMediaTestVersion ," +
                    "NubiaFeature.allowMediaTestFanOn():" + NubiaFeature.allowMediaTestFanOn());
            if (!NubiaFeature.allowMediaTestFanOn()) {
                FLog.d(LOG_TAG, "[updateTheStateOfFan], return for media test version !");
                return;
            }
        }

        // Runs on every change while the fan is on, even when enable did not flip, so the
        // full-speed choice follows intelligent mode, quick charge and running.
        setFanMode();
        // The node, the settings and the audio are touched only on an off-to-on or on-to-off edge.
        if (mLastFanEnable != mCurrentFanEnable) {
            // Runs before saveLastState, so mLastFanState still holds the conditions from before
            // this change.
            updateManualFanSwitchState(mCurrentFanEnable);
            playFanStartupAudio();
            setFanEnable(mCurrentFanEnable);
        } else {
            FLog.d(LOG_TAG, "[updateTheStateOfFan], do not enable/disable the fan again, the fan has enabled/disabled !");
        }
   }

    private void setFanEnable(boolean enable) {
        FLog.d(LOG_TAG, "[setFanEnable]:" + mLastFanEnable + " -> " + enable);
        // Updated before the write, so the edge check in updateTheStateOfFan sees the new value
        // next time.
        mLastFanEnable = enable;
        boolean hasFanEnableNode = new File(NODE_PATH_FAN_ENABLE).exists();
        String enableNodePath = hasFanEnableNode ? NODE_PATH_FAN_ENABLE : NODE_PATH_FAN_ENABLE_NEW;
        String enableNodeValue = enable ? "1" : "0";
        Utils.setNodeValue(enableNodePath, enableNodeValue);
        // Mirrors the node as 1 or 0 in a global setting.
        Settings.Global.putInt(mContentResolver, "game_fan_off_on", enable ? 1 : 0);
        trackDataForFan(enable);
    }

    private void setFanMode() {
        // Does nothing while the fan is off.
        if(mCurrentFanEnable) {
            notifyCubeFan();
        }
    }

    /**
     * Records an automatic on/off in the manual switch setting unless the user's manual choice
     * already matches. On the off side it writes AUTO_FAN_OFF only after quick charge, running or
     * game scene has just ended. For example, if a call starts while running continues, nothing is
     * written.
     */
    private void updateManualFanSwitchState(boolean enable) {
        if (enable) {
            if (!mManualRequest.isManualEnableFan()) {
                FLog.d(LOG_TAG, "updateManualFanSwitchState, AUTO_FAN_ON");
                Settings.System.putInt(mContentResolver, "fan_state_of_manual", Constants.AUTO_FAN_ON);
            }
        } else {
            if (!mManualRequest.isManualDisableFan()) {
                FLog.d(LOG_TAG, "updateManualFanSwitchState, AUTO_FAN_OFF");
                // When quick charge ends on a locked screen, AUTO_FAN_OFF is written only if no
                // game scene, running or manual enable remains. With the screen unlocked it is
                // written unconditionally.
                if (mLastFanState.isQuickCharge() && (!mCurrentFanState.isQuickCharge())) {
                    if (!mCurrentFanState.isScreenUnlocked()) {
                        if (!mCurrentFanState.isGameScene() && !mCurrentFanState.isRunning() && !mManualRequest.isManualEnableFan()) {
                            Settings.System.putInt(mContentResolver, "fan_state_of_manual", Constants.AUTO_FAN_OFF);
                        }
                    } else {
                        Settings.System.putInt(mContentResolver, "fan_state_of_manual", Constants.AUTO_FAN_OFF);
                    }
                } else if ((mLastFanState.isRunning() && !mCurrentFanState.isRunning()) || (mLastFanState.isGameScene()
                        && !mCurrentFanState.isGameScene())) {
                    Settings.System.putInt(mContentResolver, "fan_state_of_manual", Constants.AUTO_FAN_OFF);
                }
            }
        }
    }

    private void resetFan() {
        FLog.d(LOG_TAG, "resetFan...");
        takeOffFan();
        resetManualFanSwitchState();
    }

    private void resetManualFanSwitchState() {
        // A missing setting reads as 0. Only an AUTO_FAN_ON value is rewritten, and any other
        // value is kept.
        if (Constants.AUTO_FAN_ON == Settings.System.getInt(mContext.getContentResolver(), "fan_state_of_manual", 0)) {
            FLog.d(LOG_TAG, "resetManualFanSwitchState, AUTO_FAN_OFF");
            Settings.System.putInt(mContentResolver, "fan_state_of_manual", Constants.AUTO_FAN_OFF);
        }
    }

    private void notifyCubeFan() {
        // Full speed is chosen unless intelligent mode is on and neither quick charge nor running
        // is active. For example, intelligent mode with only a game scene releases the lock, while
        // intelligent mode plus running acquires it.
        mShouldFullSpeed = mCurrentFanState.isIntelligentFanMode() && !mCurrentFanState.isQuickCharge() && !mCurrentFanState.isRunning()
                ? false : true;
        if (mShouldFullSpeed) {
            fanFullSpeed();
        } else {
            cancelFanFullSpeed();
        }
    }

    private void fanFullSpeed() {
        FLog.i(LOG_TAG, "[notifyCubeFan], fanFullSpeed!");
        MindSyncManagerWrapper.acquirePerformanceLock(mToken, MindSyncManagerWrapper.TAG_FOR_FAN_FULL_SPEED,
                MindSyncManagerWrapper.PERFORMANCE_LOCK_TYPE_FAN_FULL_SPEED,
                0);
    }

    private void cancelFanFullSpeed() {
        FLog.i(LOG_TAG, "[notifyCubeFan], cancelFanFullSpeed!");
        // Releases by the same token, so it pairs with acquirePerformanceLock in fanFullSpeed.
        MindSyncManagerWrapper.releasePerformanceLock(mToken);
    }

    private void playFanStartupAudio() {
        // Plays only when the feature is supported and the new decision is on.
        // mShouldPlayFanStartupAudio is passed through to the player.
        if (NubiaFeature.isSupportFanStartupAudio() && mCurrentFanEnable) {
            FLog.i(LOG_TAG, "[playFanStartupAudio], mShouldPlayFanStartupAudio:" + mShouldPlayFanStartupAudio);
            FanStartupAudioPlayer.getInstance(mContext).playAudio("setting change", mShouldPlayFanStartupAudio);
        }
    }

    private void onShutDown() {
        // A broadcast delivered on another thread reposts this method, so mShutDown and the final
        // node write happen on the handler looper like all other updates.
        if (Looper.myLooper() != mHandler.getLooper()) {
            mHandler.post(this::onShutDown);
            return;
        }

        FLog.i(LOG_TAG, "shutdown");
        mShutDown = true;
        // Goes straight to setFanEnable, skipping the media test check and the edge check, so the
        // node is written "0" even if the fan was already off.
        takeOffFan();
    }

    private void takeOffFan() {
        setFanEnable(false);
    }

    private void trackDataForFan(boolean open) {
        if (open) {
            trackDataForFanOpen();
        } else {
            trackDataForFanClose();
        }
    }

    private void trackDataForFanOpen() {
        mFanStartTimeMill = System.currentTimeMillis();
        Bundle params = new Bundle();
        params.putString("open_way", trackDataForGetFanOpenWay());
        // open_position is empty for a manual open and the literal "null" otherwise.
        // close_position below follows the same rule.
        params.putString("open_position",(mOpenWay.equals("manual") ? "" : "null"));
        params.putString("rate_mode", mShouldFullSpeed ? "max_rate" : "auto_rate");

        NubiaTrackManager.getInstance().sendEvent ("com.android.settings",
                "manual_fan_used",
                params);
    }

    private void trackDataForFanClose() {
        mFanCloseTimeMill = System.currentTimeMillis();
        // Duration in milliseconds. For example, an open at 1000 and a close at 61000 give
        // "60000".
        long durationMill = mFanCloseTimeMill - mFanStartTimeMill;

        Bundle params = new Bundle();
        params.putString("close_way", mCloseWay);
        params.putString("close_position", (mCloseWay.equals("manual") ? "" : "null"));
        params.putString("duration", String.valueOf(durationMill));

        NubiaTrackManager.getInstance().sendEvent ("com.android.settings",
                "manual_fan_used",
                params);
    }

    private String trackDataForGetFanOpenWay() {
        // Looks only at the oldest held request, because the loop breaks after the first element.
        // A list of game scene then manual gives "game_scene". An empty list leaves mOpenWay
        // unchanged.
        Iterator<FanRequest> it = mRequestList.iterator();
        while (it.hasNext()) {
            FanRequest request = it.next();
            if (request == mManualRequest) {
                mOpenWay = "manual";
            } else if (request == mGameSceneRequest) {
                mOpenWay = "game_scene";
            } else if (request == mQuickChargeRequest) {
                mOpenWay = "charge";
            } else {
                mOpenWay = "";
            }
            break;
        }

        return mOpenWay;
    }

    private String trackDataForFanGetCloseWay(FanRequest releasedRequest) {
        // A fan opened manually always reports a manual close, whichever request is released.
        if (mOpenWay.equals("manual")) {
            mCloseWay = "manual";
            return "manual";
        }

        // The size still includes the released request, so this branch needs at least one other
        // holder. When the released request was the only one, mCloseWay keeps its earlier value.
        if (mRequestList.size() > 1) {
            if (releasedRequest == mManualRequest) {
                mCloseWay = "manual";
            } else if (releasedRequest == mGameSceneRequest) {
                mCloseWay = "game_scene";
            } else if (releasedRequest == mQuickChargeRequest) {
                mCloseWay = "charge";
            } else {
                mCloseWay = "";
            }
        }
        return mCloseWay;
    }

    @Override
    public void dump(PrintWriter pw) {
        // Node values are read fresh from the old paths, followed by the cached flags.
        StringBuilder builder = new StringBuilder();
        builder.append("FanController:\n")
                .append(NODE_PATH_FAN_ENABLE + ":" + Utils.readNodeValue(NODE_PATH_FAN_ENABLE) + "\n")
                .append(NODE_PATH_FAN_SPEED_LEVEL + ":" + Utils.readNodeValue(NODE_PATH_FAN_SPEED_LEVEL) + "\n")
                .append("mLastFanEnable:" + mLastFanEnable + " mCurrentFanEnable:" + mCurrentFanEnable + "\n")
                .append("mShouldFullSpeed:" + mShouldFullSpeed + "\n")
                .append("mShouldPlayFanStartupAudio:" + mShouldPlayFanStartupAudio + "\n");
        pw.println(builder.toString());

        pw.println("State Of Reuest:");
        // Each request is dumped only if start's delayed setup has already created it.
        if (mRunningRequest != null) {
            mRunningRequest.dump(pw);
        }
        if (mGameSceneRequest != null) {
            mGameSceneRequest.dump(pw);
        }
        if (mQuickChargeRequest != null) {
            mQuickChargeRequest.dump(pw);
        }
        if (mManualRequest != null) {
            mManualRequest.dump(pw);
        }
        if (mCallingRequest != null) {
            mCallingRequest.dump(pw);
        }
        if (mScreenLockRequest != null) {
            mScreenLockRequest.dump(pw);
        }
        if (mFanColorfulLight != null) {
            mFanColorfulLight.dump(pw);
        }
        SystemMgr.getInstance(mContext, mHandler).dump(pw);
        FanStateMonitor.getInstance(mContext, mHandler).dump(pw);
    }

    /**
     * Holds the controller weakly. The runnables posted by start and onShutDown run directly and
     * do not pass through handleMessage.
     */
    private static class FanControllerHandler extends Handler {

        private final WeakReference<FanControllerImpl> fanControllerWeakReference;

        public FanControllerHandler(FanControllerImpl fanController, Looper looper) {
            super(looper);
            this.fanControllerWeakReference = new WeakReference<>(fanController);

        }

        @Override
        public void handleMessage(Message msg) {
            FanControllerImpl fanController = fanControllerWeakReference.get();
            // Only logs and returns when the controller has been collected. No message kinds are
            // handled here.
            if(fanController == null) {
                FLog.w(LOG_TAG, "fanController is null !");
                return;
            }
        }
    }
}
