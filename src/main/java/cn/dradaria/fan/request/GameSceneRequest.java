/*
 * Decides whether game-scene mode should drive the fan and tells FanController when that decision
 * flips. isGameSceneFan() needs two flags: an auto flag pushed by SystemMgr's game-scene listener,
 * and a restore flag. A manual fan-off during game scene clears the restore flag, and the global
 * nubia_game_launcher_first setting reading 1 sets it again. Observer callbacks and the SystemMgr
 * listener both go through updateGameSceneState. That method notifies only on a change, then posts
 * a main-thread task that shows or hides the GameSpaceTips prompt.
 */
package cn.dradaria.fan.request;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import cn.dradaria.fan.policy.FanController;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.util.SystemMgr;
import cn.dradaria.fan.view.GameSpaceTips;

import java.io.PrintWriter;

public class GameSceneRequest extends FanRequest {
    private static final String LOG_TAG = "GameSceneRequest";
    private GameSceneObserver mObserver;
    /**
     * Last value sent to the controller, compared with the fresh result so an unchanged outcome is
     * not re-sent. It starts false, so nothing is sent until the game scene first becomes active.
     */
    private boolean mLastIsGameSceneFan = false;
    private boolean mIsManualDisableFan = false;
    private boolean mIsGameSceneAutoEnable = false;
    /**
     * Starts true so a game scene can enable the fan before any manual change has been seen.
     */
    private boolean mIsGameSceneRestoreEnable = true;
    private GameSpaceTips mGameSceneTips;

    public GameSceneRequest(FanController controller, Context context, Handler handler) {
        super(controller, context, handler);
        this.name = LOG_TAG;
        init();
    }

    private void init() {
        mGameSceneTips = new GameSpaceTips(mContext, new Handler(Looper.getMainLooper()), this);
        mObserver = new GameSceneObserver(mHandler);
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("fan_state_of_manual"), false, mObserver);
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor(
                "nubia_game_launcher_first"), false, mObserver);
        // Runs the observer once at startup so updateGameSceneState evaluates state and sets the
        // tips visibility before any change arrives.
        mObserver.onChange(true, Settings.System.getUriFor("nubia_game_launcher_first"));
        // The auto flag has no initial read; it stays false until SystemMgr first invokes this
        // listener.
        SystemMgr.getInstance(mContext, mHandler).setOnGameSceneListener(isGameSceneAutoEnable -> {
            FLog.d(LOG_TAG, "[onGameSceneListener] isGameSceneAutoEnable:" + isGameSceneAutoEnable);
            mIsGameSceneAutoEnable = isGameSceneAutoEnable;
            updateGameSceneState();
        });
    }

    private void updateGameSceneState() {
        FLog.d(LOG_TAG, "updateGameSceneState, isGameSceneFan:"
                + mLastIsGameSceneFan + " -> " + isGameSceneFan()
                + " isGameSceneAutoEnable:" + mIsGameSceneAutoEnable
                + " isGameSceneRestoreEnable:" + mIsGameSceneRestoreEnable);
        // Example: auto turns true with restore true, so isGameSceneFan() goes from false to true;
        // the new value is saved and the controller gets true. A second update with the same
        // outcome skips the notify, but the tips are still refreshed.
        if (mLastIsGameSceneFan != isGameSceneFan()) {
            saveLastState();
            mFanController.notifyGameSceneStateChanged(isGameSceneFan());
        }
        showGameSceneFanTips();
    }

    private void saveLastState() {
        mLastIsGameSceneFan = isGameSceneFan();
    }

    private boolean isGameSceneFirstEnable() {
        return Settings.Global.getInt(mContext.getContentResolver(), "nubia_game_launcher_first", 0) == 1;
    }

    public boolean isGameSceneFan() {
        return mIsGameSceneAutoEnable && mIsGameSceneRestoreEnable;
    }

    private void showGameSceneFanTips() {
        FLog.d(LOG_TAG, "showGameSceneFanTips, isGameSceneFan:" + isGameSceneFan()
                + " isGameSceneFirstEnable:" + isGameSceneFirstEnable());
        // The check runs inside the posted task, so it uses the flags as they are when the main
        // thread runs it, not when the task was posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isGameSceneFan() && isGameSceneFirstEnable()) {
                    mGameSceneTips.show();
                } else {
                    mGameSceneTips.dismiss();
                }
            }
        });
    }

    private class GameSceneObserver extends ContentObserver {

        public GameSceneObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (Settings.Global.getUriFor("nubia_game_launcher_first").equals(uri)) {
                // Only a value of 1 re-arms restore; changing the setting to 0 leaves the restore
                // flag as it was.
                if (isGameSceneFirstEnable()) {
                    mIsGameSceneRestoreEnable = true;
                }
                FLog.d(LOG_TAG, "[onChange] isGameSceneFirstEnable:" + isGameSceneFirstEnable());
            } else if (Settings.System.getUriFor("fan_state_of_manual").equals(uri)) {
                mIsManualDisableFan = isManualDisableFan();
                // Restore is cleared only while the game fan is active and the new manual value is
                // a disable value. Example: auto and restore both true, then the user turns the
                // fan off manually; restore becomes false and isGameSceneFan() drops to false, so
                // the controller is told false. Restore stays false through later game scenes
                // until nubia_game_launcher_first reads 1 again.
                if (isGameSceneFan() && mIsManualDisableFan) {
                    mIsGameSceneRestoreEnable = false;
                }
                FLog.d(LOG_TAG, "[onChange] isGameSceneRestoreEnable:" + mIsGameSceneRestoreEnable);
            }
            updateGameSceneState();
        }
    }

    @Override
    public void dump(PrintWriter writer) {
        writer.println(LOG_TAG + ":");
        writer.println("\t mIsGameSceneAutoEnable = " + mIsGameSceneAutoEnable);
        writer.println("\t mIsGameSceneRestoreEnable = " + mIsGameSceneRestoreEnable);
        writer.println("\t isGameSceneFirstEnable = " + isGameSceneFirstEnable());
        writer.println("\t isGameSceneFan = " + isGameSceneFan());
        writer.println("");
    }

}
