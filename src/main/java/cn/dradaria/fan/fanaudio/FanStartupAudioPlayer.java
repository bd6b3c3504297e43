/*
 * Singleton that keeps a SoundPool loaded with every startup sound choice and plays the one named
 * by the Settings.Global key fan_startup_audio_choose. init must run first: it builds the list and
 * pool, reads the current choice, watches that setting so a new choice is stored and played at
 * once, and registers this receiver for the app's list-changed broadcast. Reloads and each play's
 * lookup and start go through one single-thread executor, so they run one at a time in submission
 * order.
 */
package cn.dradaria.fan.fanaudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import cn.dradaria.fan.fanaudio.adapter.AudioChildBean;
import cn.dradaria.fan.util.FLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FanStartupAudioPlayer extends BroadcastReceiver {
    private static final String DEFAULT_SOUND_ASSET_FILENAME = "FanStartupAudio_01.ogg";
    private static final String ASSET_BASE = "file:///android_asset/";
    private static final String AUDIO_FOLDER = "audio";
    private static final String AUDIO_PATH = ASSET_BASE + AUDIO_FOLDER;
    private static String TAG = "FanStartupAudioPlayer";
    public static final String DB_SETTINGS_FAN_STARTUP_AUDIO_CHOOSE = "fan_startup_audio_choose";
    /**
     * Minimum gap in milliseconds between two plays requested with reason "setting change".
     */
    private static final long AUDIO_PLAY_TIME_DURATION = 2000;
    private static final String AUDIO_LIST_CHANGED = "cn.dradaria.action.AUDIO_LIST_CHANGED";
    /**
     * Set on the worker after a "setting change" play starts; the initial 0 lets the first such
     * request through.
     */
    private long mAudioPlayTime = 0;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FanStartupAudioPlayer mInstance;
    private SoundPool mSoundPool;
    private Context mContext;
    private AssetManager mAssetManager;
    /**
     * Filled in list order, so mSoundIds[i] is the sound of mAudioChooseList.get(i).
     */
    private volatile int[] mSoundIds;
    /**
     * Replaced by init with the stored setting, which is null when the key was never written.
     */
    private volatile String mCurrentChooseAudioPath = DEFAULT_SOUND_ASSET_FILENAME;
    private int mStreamId;
    private boolean mIsAudioLoadComplete = false;
    private volatile List<AudioChildBean> mAudioChooseList = new ArrayList<AudioChildBean>();
    /**
     * A play queued after a reload runs only once that reload has rebuilt the list and pool.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private FanStartupAudioPlayer(Context context) {
        this.mContext = context;
        this.mAssetManager = mContext.getAssets();
    }

    /**
     * The first caller's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static FanStartupAudioPlayer getInstance(Context context) {
        if (mInstance == null) {
            synchronized(FanStartupAudioPlayer.class) {
                if (mInstance == null) {
                    mInstance = new FanStartupAudioPlayer(context);
                }
            }
        }
        return mInstance;
    }

    public void init() {
        initLoadAudioFile();
        mCurrentChooseAudioPath = Settings.Global.getString(mContext.getContentResolver(),
                DB_SETTINGS_FAN_STARTUP_AUDIO_CHOOSE);

        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(DB_SETTINGS_FAN_STARTUP_AUDIO_CHOOSE), true, new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Uri settingUri = Settings.Global.getUriFor(DB_SETTINGS_FAN_STARTUP_AUDIO_CHOOSE);
                // The observer also fires for descendant URIs, so only the exact setting URI
                // triggers a play.
                if (settingUri.equals(uri)) {
                    mCurrentChooseAudioPath = Settings.Global.getString(mContext.getContentResolver(),
                            DB_SETTINGS_FAN_STARTUP_AUDIO_CHOOSE);
                    // The empty reason means the two-second "setting change" guard does not apply
                    // here.
                    playAudio(mCurrentChooseAudioPath, "", true);
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(AUDIO_LIST_CHANGED);
        mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FLog.d(TAG, "update audio list");
        if (intent.getAction().equals(AUDIO_LIST_CHANGED)) {
            reloadAudioFiles();
        }
    }

    /**
     * Rebuilds the list with the default assets first, then the cut files. Index 1 must stay the
     * first asset, since getSoundId falls back to it. Each run releases the previous SoundPool and
     * creates a new one.
     */
    private void initLoadAudioFile() {
        mIsAudioLoadComplete = false;
        mAudioChooseList.clear();
        List<AudioChildBean> defaultAudioList = AudioOperator.getDefaultAudioList(mContext);
        mAudioChooseList.addAll(defaultAudioList);
        List<AudioChildBean> cutAudioList = AudioOperator.getCutAudioList(mContext);
        mAudioChooseList.addAll(cutAudioList);
        if (mAudioChooseList.isEmpty()) {
            return;
        }
        mSoundIds = new int[mAudioChooseList.size()];

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(
                        AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .setUsage(
                        AudioAttributes.USAGE_MEDIA)
                .build();

        // Releasing the old pool invalidates its sound IDs; the loop below stores fresh IDs on the
        // rebuilt beans.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(1)
                .build();
        // -1 stays on the silent TYPE_NONE entry and any other type, and playAudio skips it.
        int soundId = -1;
        // One try covers the whole loop, so a failing openFd or load stops loading for that entry
        // and every one after it.
        try {
            for (int index = 0;index < mAudioChooseList.size();index++) {
                AudioChildBean indexAudioBean = mAudioChooseList.get(index);
                if (indexAudioBean.getType() == AudioChildBean.TYPE_FROM_ASSET) {
                    AssetFileDescriptor descriptor = mAssetManager
                            .openFd(AUDIO_FOLDER + "/" + indexAudioBean.getPath());
                    soundId = mSoundPool.load(descriptor, 1);
                    descriptor.close();
                } else if (indexAudioBean.getType() == AudioChildBean.TYPE_FROM_STORAGE) {
                    soundId = mSoundPool.load(indexAudioBean.getPath(), 1);
                } else {
                    soundId = -1;
                }
                indexAudioBean.setSoundId(soundId);
                mSoundIds[index] = soundId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FLog.d(TAG, "AudioChooseList:" + mAudioChooseList.size() + " " + mAudioChooseList.toString());
        mSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            mIsAudioLoadComplete = true;
            FLog.d(TAG, "OnLoadComplete, sampleId:" + sampleId + " ,status:" + status);
        });
    }

    public void reloadAudioFiles() {
        new AudioListAsyncExecutor(mContext).executeTaskOnExecutor();
    }

    public void playAudio(String reason, boolean shouldPlay) {
        playAudio(mCurrentChooseAudioPath, reason, shouldPlay);
    }

    public void playAudio(String path, String reason, boolean shouldPlay) {

        FLog.d(TAG, "playAudio ,path:" + path + " ,shouldPlay:" + shouldPlay);
        if ("NULL".equals(path)) {
            FLog.d(TAG, "select null audio, don't play Audio!");
            return;
        }

        if (!shouldPlay) {
            FLog.d(TAG, "is auto start fan, don't play Audio!");
            return;
        }

        // This check also covers the case where the list was empty and no SoundPool was ever
        // created.
        if (mAudioChooseList.isEmpty()) {
            FLog.d(TAG, "has not audio file, don't play Audio!");
            return;
        }

        if (reason.equals("setting change")) {
            // Example: last play at 10,000 ms and a request at 11,500 ms gives a gap of 1,500,
            // under 2,000, so the request is dropped.
            if (Math.abs(System.currentTimeMillis() - mAudioPlayTime) < AUDIO_PLAY_TIME_DURATION) {
                FLog.d(TAG, "the pre audio play time less than "
                        + AUDIO_PLAY_TIME_DURATION + "ms, don't play Audio! duration: "
                        + Math.abs(System.currentTimeMillis() - mAudioPlayTime));
                return;
            }
        }

        // Stops the previous stream on the caller's thread before the new play is queued.
        mSoundPool.stop(mStreamId);
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                int soundId = getSoundId(path);
                // Only positive IDs play; -1 from the silent entry and 0 for a file outside the
                // list are skipped.
                if (soundId > 0) {
                    int streamId = mSoundPool.play(soundId, 1, 1, 1, 0, 1);
                    synchronized (this) {
                        mStreamId = streamId;
                        if (reason.equals("setting change")) {
                            mAudioPlayTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the sound of the first bean whose path equals audioPath. A path outside the list
     * that names an existing file returns 0, which is not played; any other path, including null
     * from an unset setting or a deleted "/sdcard/a.mp3", falls back to entry 1.
     */
    private int getSoundId(String audioPath) {
        for (AudioChildBean audioBean : mAudioChooseList) {
            if (TextUtils.equals(audioBean.getPath(), audioPath)) {
                return audioBean.getSoundId();
            }
        }
        if (!TextUtils.isEmpty(audioPath)) {
            File file = new File(audioPath);
            if (file.exists()) {
                return 0;
            }
        }
        FLog.d(TAG, "select audio file doesn't exists ! play Default Audio!");
        return mAudioChooseList.get(1).getSoundId();
    }

    /**
     * executeTask runs initLoadAudioFile on AsyncTask's default executor, while
     * executeTaskOnExecutor, used by reloadAudioFiles, runs it on the player's worker thread.
     */
    class AudioListAsyncExecutor extends AsyncTask<Void, Void, Void> {
        private Context mContext;

        public AudioListAsyncExecutor(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the player's single worker thread, so the list is never refilled while a
            // play looks up its sound or another reload runs.
            initLoadAudioFile();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        public void executeTask() {
            execute(new Void[0]);
        }

        public void executeTaskOnExecutor() {
            executeOnExecutor(mExecutorService, new Void[0]);
        }
    }
}
