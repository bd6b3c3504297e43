package cn.dradaria.fan;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.HandlerThread;

import cn.dradaria.fan.fanaudio.AudioOperator;
import cn.dradaria.fan.policy.FanController;
import cn.dradaria.fan.policy.FanControllerImpl;

/**
 * The app's start: keeps its instance, names the cut-sound folder and starts the fan controller.
 */
public class FanApplication extends Application {
    private static FanApplication sInstance;
    private FanController mFanController;

    public static FanApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        AudioOperator.AUDIO_CUT_PATH = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/FanStartupAudio/";
        // The controller works on its own thread; it begins 3 s after start().
        HandlerThread controllerThread = new HandlerThread("FanController");
        controllerThread.start();
        FanControllerImpl controller = new FanControllerImpl(this, controllerThread.getLooper());
        controller.start();
        mFanController = controller;
    }

    public FanController getFanController() {
        return mFanController;
    }

    public boolean isHorizontal() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
