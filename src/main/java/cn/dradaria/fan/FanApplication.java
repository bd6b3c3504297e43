package cn.dradaria.fan;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Environment;

import cn.dradaria.fan.fanaudio.AudioOperator;

/**
 * The app's start: keeps its instance, names the cut-sound folder and starts the fan controller.
 */
public class FanApplication extends Application {
    private static FanApplication sInstance;

    public static FanApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        AudioOperator.AUDIO_CUT_PATH = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/FanStartupAudio/";
    }

    public boolean isHorizontal() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
