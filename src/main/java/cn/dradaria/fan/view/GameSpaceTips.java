package cn.dradaria.fan.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;

import cn.dradaria.fan.R;
import cn.dradaria.fan.request.GameSceneRequest;
import cn.dradaria.fan.util.FLog;

/**
 * The tip that tells the game-scene fan is on: the FanTips overlay window of
 * fan_game_space_dialog. Call show() and dismiss() on the main thread (the handler's).
 */
public class GameSpaceTips {
    private static final String TAG = "GameSpaceTips";

    private Context mContext;
    private Handler mHandler;
    private GameSceneRequest mRequest;
    private FanTips mFanTips;

    public GameSpaceTips(Context context, Handler handler, GameSceneRequest request) {
        mContext = context;
        mHandler = handler;
        mRequest = request;
    }

    public void show() {
        // The view is inflated on the first show, on the main thread.
        if (mFanTips == null) {
            // Inflated with no parent, so the layout's root must be a FanTips.
            mFanTips = (FanTips) LayoutInflater.from(mContext).inflate(R.layout.fan_game_space_dialog, null);
        }
        FLog.d(TAG, "show, isGameSceneFan:" + mRequest.isGameSceneFan());
        // true adds the overlay; dismiss passes false to remove it.
        mFanTips.addRemoveTips(true);
    }

    public void dismiss() {
        // Before the first show there is nothing to remove.
        if (mFanTips != null) {
            mFanTips.addRemoveTips(false);
        }
    }
}
