/*
 * Plays an MP3 file and lets the user cut a clip of exactly 5000 ms from it, then saves that clip
 * as a new file. setAudioFile parses the file with Mp3Parse and prepares a MediaPlayer. It then
 * reads the parsed data on a caller-supplied background looper and hands the parse to the
 * AudioTrackView on the main handler. The track view reports range, position and touch changes
 * through CutCallback, which fill mCutStartTime, mCutEndTime and mPlayTime; play, test play and
 * add read those fields. While playing, progress is polled by handler messages that re-post
 * themselves every 8 ms as long as the view is attached, and each event is passed on to an
 * optional Callback.
 */
package cn.dradaria.fan.fanaudio.musicpicker;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.fan.R;
import cn.dradaria.fan.fanaudio.AudioOperator;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.view.FileNameInputDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Acts as its own click listener, the cut listener of its track view and the Handler.Callback of
 * mHandler, so all UI events and progress ticks end up in this class.
 */
public class AudioCutView extends LinearLayout implements View.OnClickListener, AudioTrackView.CutCallback, Handler.Callback {

    private ImageView mPlayIconView;
    private TextView mTitleView;
    private TextView mPlayTimeView;

    private AudioTrackView mTrackView;

    private View mAddButton;
    private View mTestPlayButton;
    private View mCancelButton;

    /**
     * When set, its context is used for the file name dialog instead of the view's own context.
     */
    private Dialog mDialog;
    private String mTitleName;
    private String mAudioFile;

    private Mp3Parse mMp3Parse;

    /**
     * Kept so findAndInitView can give the track view the same looper when setAudioFile ran before
     * inflation.
     */
    private Looper mAsyncLooper;

    private MediaPlayer mMediaPlayer;

    private Context mContext;
    private Callback mCallback;

    private boolean mIsNightMode;
    private UiModeManager mUiModeManager;
    private Handler mAsyncHandler;

    private TelephonyManager mTelephonyManager;

    public AudioCutView(Context context) {
        this(context, null);
    }

    public AudioCutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioCutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Built with the looper of the thread that constructs the view, and routes its messages to
     * handleMessage below.
     */
    private final Handler mHandler = new Handler(this);

    /**
     * Releases the player and stops progress polling. Returning false makes MediaPlayer also call
     * the completion listener, which then finds mMediaPlayer null and only resets the play icon.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            boolean handled = false;

			if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
			}
			
			if (mHandler != null) {
                mHandler.removeMessages(REFRESH_MAIN_PLAY_PROGRESS);
                mHandler.removeMessages(REFRESH_TEST_PLAY_PROGRESS);
			}
            return handled;
        }
    };

    /**
     * Pauses instead of stopping, so the player stays prepared and a later play can seek and start
     * again without a new prepare.
     */
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
			if (mMediaPlayer != null) {
                mMediaPlayer.pause();
			}
			
			mPlayIconView.setImageResource(R.drawable.nubia_picker_play);
			
			if (mHandler != null) {
	            mHandler.removeMessages(REFRESH_MAIN_PLAY_PROGRESS);
	            mHandler.removeMessages(REFRESH_TEST_PLAY_PROGRESS);
			}
        }
    };

    /**
     * Gates the polling loop in handleMessage: once the view is detached, no further tick is
     * scheduled, so the loop ends by itself.
     */
    boolean mIsAttachedToWindow;

    /**
     * Throws FileNotFoundException when Mp3Parse.create returns null. The player is prepared
     * synchronously on the calling thread, while readFile runs on the async looper. An IOException
     * from readFile is only printed, and in that case the track view never receives the parse. The
     * title is stored but not shown until inflation or setTitle.
     */
    public void setAudioFile(String audio, String titleName, Looper asyncLooper) throws Exception {
        Mp3Parse mp3Parse = Mp3Parse.create(audio);
        if (mp3Parse != null) {
            this.initMediaPlayer(audio);
            this.mMp3Parse = mp3Parse;
            this.mAsyncHandler = new Handler(asyncLooper);
            this.mAsyncHandler.post(() -> {
                try {
                    mp3Parse.readFile();
                    // Switches back to mHandler's thread because the track view must be touched on
                    // the thread that owns it.
                    this.mHandler.post(() -> {
                        if (this.mTrackView != null) {
                            this.mTrackView.setMp3Parse(mp3Parse, asyncLooper);
                        }

                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }

            });
            this.mTitleName = titleName;
            this.mAsyncLooper = asyncLooper;
        } else {
            throw new FileNotFoundException("not is Mp3, " + audio);
        }
    }

    /**
     * Safe to call before inflation; findAndInitView shows the stored title later.
     */
    public void setTitle(String title) {
        this.mTitleName = title;
        if (this.mTitleView != null) {
            this.mTitleView.setText(title);
        }

    }

    /**
     * Errors from prepare are only logged. A player that fails to prepare is released and
     * mMediaPlayer is left null, so playback is skipped.
     */
    private void initMediaPlayer(String audio) {
        // Stored before prepare, so getReNameFile and the cutter still have the path even when the
        // player fails to prepare.
        this.mAudioFile = audio;
        this.mMediaPlayer = new MediaPlayer();
        this.mMediaPlayer.setOnErrorListener(this.mErrorListener);
        this.mMediaPlayer.setOnCompletionListener(this.mCompletionListener);

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build();

        this.mMediaPlayer.setAudioAttributes(attributes);

        try {
            this.mMediaPlayer.reset();
            this.mMediaPlayer.setDataSource(audio);
            this.mMediaPlayer.prepare();
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.mMediaPlayer.release();
        this.mMediaPlayer = null;

    }

    public void pause() {
        if (this.mMediaPlayer != null && this.mMediaPlayer.isPlaying()) {
            this.mMediaPlayer.pause();
            this.mPlayIconView.setImageResource(R.drawable.nubia_picker_play);
            if (this.mHandler != null) {
                this.mHandler.removeMessages(REFRESH_MAIN_PLAY_PROGRESS);
                this.mHandler.removeMessages(REFRESH_TEST_PLAY_PROGRESS);
            }
        }

    }

    public void releaseMediaPlayer() {
        FLog.d("Mp3Parse", "releaseMediaPlayer...");
        if (this.mMediaPlayer != null) {
            if (this.mMediaPlayer.isPlaying()) {
                this.mMediaPlayer.stop();
            }

            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
            if (this.mHandler != null) {
                this.mHandler.removeMessages(REFRESH_MAIN_PLAY_PROGRESS);
                this.mHandler.removeMessages(REFRESH_TEST_PLAY_PROGRESS);
            }
        }

    }

    /**
     * Wall-clock time at which the track would have been at position 0. Now minus this value gives
     * the position without asking the player: starting at 12000 ms at time T stores T-12000, and
     * 500 ms later the position reads 12500.
     */
    private long mPlayPositionStartTime;
    /**
     * The two message codes drive separate polling loops; every start or stop removes both, so at
     * most one tick is pending at a time.
     */
    private final int REFRESH_MAIN_PLAY_PROGRESS = 4097;
    private final int REFRESH_TEST_PLAY_PROGRESS = 4098;

    /**
     * Does nothing while the user drags the track. In test play the position is made relative to
     * the cut start and only values from 0 to 5000 are pushed: a cut start of 20000 and a position
     * of 21500 give 1500.
     */
    private void refreshCutView() {
        if (this.mMediaPlayer != null) {
            if (this.mTrackView.isDragging()) {
                FLog.d("Mp3Parse", "refreshCutViewProgress -- isDragging");
            } else {
                int progress = (int) (System.currentTimeMillis() - this.mPlayPositionStartTime);
                if (this.mIsTestPlay) {
                    long time = progress - this.mCutStartTime;

                    if (time >= 0L && time <= 5000L) {
                        this.mTrackView.setTestPlayTime(time);
                    }
                } else {
                    this.mTrackView.setMediaPlayerPosition(progress);
                }
            }

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both services must be fetched before isNightMode is called, since it reads
        // mUiModeManager.
        this.mTelephonyManager = this.getContext().getSystemService(TelephonyManager.class);
        this.mUiModeManager = this.getContext().getSystemService(UiModeManager.class);
        this.mIsNightMode = this.isNightMode();
        // The drawable reads mIsNightMode in its constructor, so it is created after that flag is
        // set.
        this.setBackground(new BackgroundDrawable());
        this.findAndInitView();
    }

    /**
     * Automatic or unknown modes count as day.
     */
    private boolean isNightMode() {
        return this.mUiModeManager != null && this.mUiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
    }

    /**
     * Copies the view's existing filters and adds the new one last, so earlier filters keep
     * applying.
     */
    private void setTextLengthFilter(TextView view, int maxLength) {
        InputFilter[] filters = view.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];

        for (int i = 0; i < filters.length; ++i) {
            newFilters[i] = filters[i];
        }

        // Truncates freshly set text after maxLength non-space characters and appends "..."
        newFilters[newFilters.length - 1] = (source, start, end, dest, dstart, dend) -> {
            // Applies only when the field was empty and the new text is longer than maxLength
            // counting spaces. Spaces are skipped when counting: with maxLength 8, "abcdefghij"
            // becomes "abcdefgh...", while text whose eighth non-space character is last is
            // returned unchanged.
            if (!(source.length() <= 0) && dest.length() == 0 && end > maxLength) {
                int count = 0;
                int i = 0;

                while (i < source.length()) {
                    if (" ".equals(source.subSequence(i, i + 1).toString())) {
                        ++i;
                    } else {
                        ++count;
                        ++i;
                        if (count == maxLength && i < source.length()) {
                            return source.subSequence(0, i) + "...";
                        }
                    }
                }
            }

            return source;
        };
        view.setFilters(newFilters);
    }

    /**
     * Binds the child views and applies day or night colors, then wires listeners. When
     * setAudioFile already ran, it also passes the stored parse to the track view.
     */
    private void findAndInitView() {
        this.mTitleView = findViewById(R.id.cut_title);
        this.mPlayTimeView = findViewById(R.id.cut_play_time);
        this.mPlayIconView = findViewById(R.id.cut_play_icon);
        this.mTrackView = findViewById(R.id.cut_track_view);
        this.mAddButton = findViewById(R.id.cut_add_button);
        this.mTestPlayButton = findViewById(R.id.cut_test_play_button);
        this.mCancelButton = findViewById(R.id.cut_cancel_button);
        // These fixed color values per mode are repeated in BackgroundDrawable.draw for the title
        // and time views, so both places must change together.
        this.mPlayIconView.setBackgroundColor(this.mIsNightMode ? -14342349 : -855310);
        Drawable playIcon = this.mPlayIconView.getDrawable();
        playIcon.setColorFilter(this.mContext.getColor(com.talletia.extres.R.color.mfvc_primary_main_color), PorterDuff.Mode.SRC_IN);
        this.mPlayTimeView.setTextColor(this.mIsNightMode ? -2130706433 : Integer.MIN_VALUE);
        this.mTitleView.setTextColor(this.mIsNightMode ? -1 : -14277082);
        this.mTestPlayButton.getBackground().setColorFilter(this.mContext.getColor(com.talletia.extres.R.color.mfvc_primary_main_color), PorterDuff.Mode.SRC_IN);
        // Titles longer than 8 non-space characters are shown truncated with "...".
        this.setTextLengthFilter(this.mTitleView, 8);
        if (this.mTitleName != null) {
            this.mTitleView.setText(this.mTitleName);
        }

        if (this.mMp3Parse != null) {
            this.mTrackView.setMp3Parse(this.mMp3Parse, this.mAsyncLooper);
        }

        this.mPlayIconView.setOnClickListener(this);
        this.mAddButton.setOnClickListener(this);
        this.mTestPlayButton.setOnClickListener(this);
        this.mCancelButton.setOnClickListener(this);
        this.mTrackView.setCutCallback(this);
        this.mTrackView.setNightMode(this.mIsNightMode);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.mIsAttachedToWindow = true;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.mIsAttachedToWindow = false;
    }

    /**
     * The main loop recomputes the position and re-posts itself every 8 ms. The test loop also
     * checks the player's real position and pauses once it is more than 5000 ms past the cut
     * start. For example, cut start 20000 and position 25010 pauses playback, and no new tick is
     * sent. When mIsTestPlay is false, the test loop simply ends.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case REFRESH_MAIN_PLAY_PROGRESS:
                if (mIsAttachedToWindow) {
                    refreshCutView();
                    mHandler.removeMessages(REFRESH_MAIN_PLAY_PROGRESS);
                    mHandler.removeMessages(REFRESH_TEST_PLAY_PROGRESS);
                    mHandler.sendEmptyMessageDelayed(REFRESH_MAIN_PLAY_PROGRESS, 8);
                }
                return true;
            case REFRESH_TEST_PLAY_PROGRESS:
                if (mIsAttachedToWindow) {
                    refreshCutView();
                    // Uses the player's own position rather than the wall-clock estimate to decide
                    // when the test clip ends.
                    int currentPosition = mMediaPlayer.getCurrentPosition();

                    if (mIsTestPlay) {
                        if (currentPosition - mCutStartTime > 5000) {
                            mMediaPlayer.pause();
                        } else {
                            mHandler.removeMessages(REFRESH_MAIN_PLAY_PROGRESS);
                            mHandler.removeMessages(REFRESH_TEST_PLAY_PROGRESS);
                            mHandler.sendEmptyMessageDelayed(REFRESH_TEST_PLAY_PROGRESS, 8);
                        }
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Last track position reported by onAudioTrackChanged; normal play always seeks here before
     * toggling.
     */
    private int mPlayTime;
    private boolean mIsTestPlay;

    /**
     * Toggles normal playback from the track position, but only when a player exists and the
     * call-state setting reads 0. A running test play is paused first, so the toggle below starts
     * normal playback instead of merely pausing.
     */
    private void playAudio() {
        // A missing setting counts as 0, so playback is allowed when the setting is absent.
        int callState = Settings.System.getInt(this.mContext.getContentResolver(), "nubia_call_state", 0);

        // Clears the test-play marker on the track view whether or not playback actually starts.
        this.mTrackView.setTestPlayTime(0L);
        if (this.mMediaPlayer != null && callState == 0) {
            if (this.mMediaPlayer != null) {
                if (this.mIsTestPlay && this.mMediaPlayer.isPlaying()) {
                    this.mMediaPlayer.pause();
                }

                // The seek happens before the play/pause decision, so a paused play resumes from
                // the track position and not from where test play left off.
                this.mMediaPlayer.seekTo(this.mPlayTime, MediaPlayer.SEEK_NEXT_SYNC);
                this.mIsTestPlay = false;
                if (this.mMediaPlayer.isPlaying()) {
                    this.mMediaPlayer.pause();
                    this.mPlayIconView.setImageResource(R.drawable.nubia_picker_play);
                    this.mPlayIconView.setColorFilter(this.mContext.getColor(com.talletia.extres.R.color.mfvc_primary_main_color), PorterDuff.Mode.SRC_IN);
                    if (this.mHandler != null) {
                        this.mHandler.removeMessages(REFRESH_MAIN_PLAY_PROGRESS);
                        this.mHandler.removeMessages(REFRESH_TEST_PLAY_PROGRESS);
                    }
                } else {
                    this.mMediaPlayer.start();
                    // Sets the anchor that refreshCutView uses; the first tick follows 50 ms
                    // later.
                    this.mPlayPositionStartTime = System.currentTimeMillis() - this.mMediaPlayer.getCurrentPosition();
                    this.mPlayIconView.setImageResource(R.drawable.nubia_picker_pause);
                    this.mPlayIconView.setColorFilter(this.mContext.getColor(com.talletia.extres.R.color.mfvc_primary_main_color), PorterDuff.Mode.SRC_IN);
                    if (this.mHandler != null) {
                        this.mHandler.removeMessages(REFRESH_TEST_PLAY_PROGRESS);
                        this.mHandler.sendEmptyMessageDelayed(REFRESH_MAIN_PLAY_PROGRESS, 50L);
                    }
                }
            }

        }
    }

    /**
     * Starts or stops playback of the 5000 ms clip from the cut start. If normal playback is
     * running, it is paused and sought to the cut start, so the toggle below starts test play
     * instead of pausing. The icon always shows the play image, since test play has no icon of its
     * own.
     */
    private void testPlayAudio() {
        this.mPlayIconView.setImageResource(R.drawable.nubia_picker_play);
        if (this.mMediaPlayer != null) {
            if (!this.mIsTestPlay && this.mMediaPlayer.isPlaying()) {
                this.mMediaPlayer.pause();
                if (!this.mIsTestPlay) {
                    this.mMediaPlayer.seekTo(this.mCutStartTime, MediaPlayer.SEEK_NEXT_SYNC);
                }
            }

            if (this.mMediaPlayer.isPlaying()) {
                this.mMediaPlayer.pause();
                if (this.mHandler != null) {
                    this.mHandler.removeMessages(REFRESH_MAIN_PLAY_PROGRESS);
                    this.mHandler.removeMessages(REFRESH_TEST_PLAY_PROGRESS);
                }
            } else {
                // Seeks on every start, so pressing test play again after a pause restarts the
                // clip instead of resuming it.
                this.mMediaPlayer.seekTo(this.mCutStartTime, MediaPlayer.SEEK_NEXT_SYNC);
                this.mMediaPlayer.start();
                this.mPlayPositionStartTime = System.currentTimeMillis() - this.mMediaPlayer.getCurrentPosition();
                if (this.mHandler != null) {
                    this.mHandler.removeMessages(REFRESH_MAIN_PLAY_PROGRESS);
                    this.mHandler.removeMessages(REFRESH_TEST_PLAY_PROGRESS);
                    this.mHandler.sendEmptyMessageDelayed(REFRESH_TEST_PLAY_PROGRESS, 50L);
                }
            }

            // Stays true after a pause as well; playAudio, onTouch or the next touch clears it.
            this.mIsTestPlay = true;
        }
    }

    /**
     * Stops any playback, then asks for a file name. An empty name does nothing. Otherwise the cut
     * directory is created when missing, a free name is chosen, and the clip starting at
     * mCutStartTime is written. A null or zero-length result shows the failure toast and skips the
     * callback. Any exception shows a generic error toast.
     */
    private void addCutAudioFile() {
        if (this.mMediaPlayer != null && this.mMediaPlayer.isPlaying()) {
            this.mMediaPlayer.pause();
            this.mTrackView.setTestPlayTime(0L);
            this.mPlayIconView.setImageResource(R.drawable.nubia_picker_play);
            if (this.mHandler != null) {
                this.mHandler.removeMessages(REFRESH_MAIN_PLAY_PROGRESS);
                this.mHandler.removeMessages(REFRESH_TEST_PLAY_PROGRESS);
            }
        }

        new FileNameInputDialog(this.mDialog != null ? this.mDialog.getContext() : this.mContext, this.mTitleName, 2,
                fileName -> {
                    if (!TextUtils.isEmpty(fileName)) {
                        try {
                            File audioDir = new File(AudioOperator.AUDIO_CUT_PATH);
                            if (!audioDir.exists()) {
                                audioDir.mkdirs();
                            }

                            File newFile = this.getReNameFile(fileName);
                            // Only the start time is passed; the clip length is fixed by the 5000
                            // ms range that onClick enforces.
                            File cutFile = PickerUtils.cutAudioFile(this.mAudioFile, newFile, this.mCutStartTime);
                            if (cutFile == null || cutFile.length() == 0) {
                                Toast.makeText(this.mContext, R.string.fail_to_rename, Toast.LENGTH_SHORT).show();
                                FLog.d("Mp3Parse", "err :" + cutFile + (cutFile == null ? " null" : " length" + cutFile.length()));
                                return;
                            }

                            if (this.mCallback != null) {
                                this.mCallback.onClickAdd(newFile, fileName);
                            }

                            Toast.makeText(this.mContext, R.string.success_to_rename, Toast.LENGTH_SHORT).show();
                            // The callback and success toast run before the media scan is
                            // requested.
                            PickerUtils.callSystemScan(this.mContext, newFile);
                        } catch (Exception exception) {
                            FLog.i("Mp3Parse", exception.getMessage());
                            exception.printStackTrace();
                            Toast.makeText(this.mContext, "error", Toast.LENGTH_SHORT).show();
                        }

                    }
                }).show();
    }

    /**
     * The suffix includes the dot from the source path. A path without a dot makes substring(-1)
     * throw, which addCutAudioFile catches. A name found in the preset array always gets a number:
     * "Ring" becomes "Ring1.mp3", or "Ring2.mp3" when that exists. Other names try "Ring.mp3"
     * first, then count up the same way.
     */
    private File getReNameFile(String fileName) {
        String suffix = this.mAudioFile.substring(this.mAudioFile.lastIndexOf("."));
        String[] names = mContext.getResources().getStringArray(R.array.fan_startup_audio_array);
        int index = 0;

        for (String name : names) {
            if (TextUtils.equals(name, fileName)) {
                File newFile;

                do {
                    ++index;
                    String newFileName = fileName + index + suffix;
                    newFile = new File(AudioOperator.AUDIO_CUT_PATH, newFileName);
                } while (newFile.exists());

                return newFile;
            }
        }

        String newFileName = fileName + suffix;
        File newFile = new File(AudioOperator.AUDIO_CUT_PATH, newFileName);
        if (newFile.exists()) {
            do {
                ++index;
                newFileName = fileName + index + suffix;
                newFile = new File(AudioOperator.AUDIO_CUT_PATH, newFileName);
            } while (newFile.exists());
        }

        return newFile;
    }

    /**
     * Both values may be null; every use checks mCallback, and a null dialog falls back to
     * mContext.
     */
    public void setCallback(Dialog dialog, Callback callback) {
        this.mDialog = dialog;
        this.mCallback = callback;
    }

    /**
     * Add and test play are refused with a toast unless the range spans exactly 5000 ms.
     * onClickPlay and onClickTest are still sent when playback was skipped or refused. Cancel
     * pauses and notifies, and leaves dismissing to the callback.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cut_play_icon) {
            this.playAudio();
            if (this.mCallback != null) {
                this.mCallback.onClickPlay();
            }
        } else if (id == R.id.cut_add_button) {
            if (this.mCutEndTime - this.mCutStartTime != 5000) {
                this.toastTimeShort();
            } else {
                this.addCutAudioFile();
            }
        } else if (id == R.id.cut_test_play_button) {
            if (this.mCutEndTime - this.mCutStartTime != 5000) {
                this.toastTimeShort();
            } else {
                this.testPlayAudio();
            }

            if (this.mCallback != null) {
                this.mCallback.onClickTest();
            }
        } else if (id == R.id.cut_cancel_button) {
            if (this.mMediaPlayer != null && this.mMediaPlayer.isPlaying()) {
                this.mMediaPlayer.pause();
            }

            if (this.mCallback != null) {
                this.mCallback.onClickCancel();
            }
        }

    }

    private void toastTimeShort() {
        Toast.makeText(this.mContext, R.string.nubia_picker_time_short, Toast.LENGTH_SHORT).show();
    }

    /**
     * ACTION_DOWN is treated as the start of a touch on the track. It ends test play and pauses
     * playback before the touch is passed on.
     */
    public void onTouch(int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            this.mIsTestPlay = false;
            this.pause();
        }

        if (this.mCallback != null) {
            this.mCallback.onTouch(action);
        }

    }

    /**
     * Both start at 0, so add and test play are refused until the track view first reports a
     * range, because 0 minus 0 is not 5000.
     */
    private int mCutStartTime;
    private int mCutEndTime;

    public void onAudioCutChanged(int startTime, int endTime) {
        this.mCutStartTime = startTime;
        this.mCutEndTime = endTime;
        if (this.mCallback != null) {
            this.mCallback.onAudioCutChanged(startTime, endTime);
        }

    }

    /**
     * Seeks only when not playing, so position changes during playback don't interrupt the audio.
     * 100 ms is added to both values before formatting the time text.
     */
    public void onAudioTrackChanged(int startTime, int totalTime) {
        this.mPlayTime = startTime;
        if (this.mMediaPlayer != null && !this.mMediaPlayer.isPlaying()) {
            this.mMediaPlayer.seekTo(startTime, MediaPlayer.SEEK_NEXT_SYNC);
        }

        if (this.mPlayTimeView != null) {
            this.mPlayTimeView.setText(PickerUtils.toTimeSString(startTime + 100) + "/" + PickerUtils.toTimeSString(totalTime + 100));
        }

        if (this.mCallback != null) {
            this.mCallback.onAudioTrackChanged(startTime, totalTime);
        }

    }

    /**
     * Paints the panel background in the day or night color with rounded top corners only. The
     * round rect rounds all four corners, and the second rect, starting 30 px below the top,
     * covers the rounded bottom corners with square ones.
     */
    private class BackgroundDrawable extends Drawable {
        private final int DARK_COLOR;
        private final int LIGHT_COLOR;
        final Paint mPaint;
        final float round;

        public BackgroundDrawable() {
            this .round = 30.0F;
            this .DARK_COLOR = -15460833;
            this .LIGHT_COLOR = -1;
            this .mPaint = new Paint();
            this .mPaint.setColor(!AudioCutView.this.mIsNightMode ? LIGHT_COLOR : DARK_COLOR);
            this .mPaint.setAntiAlias(true);
            this .mPaint.setStrokeWidth(1.0F);
            this .mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        public void draw(Canvas canvas) {
            // Night mode is checked again on every draw. On a change it updates the paint, both
            // text colors and the track view, so colors follow a theme switch only when this
            // drawable is redrawn.
            boolean isNightMode = AudioCutView.this.isNightMode();
            if (isNightMode != AudioCutView.this.mIsNightMode) {
                AudioCutView.this.mIsNightMode = isNightMode;
                this .mPaint.setColor(AudioCutView.this.mIsNightMode ? DARK_COLOR : LIGHT_COLOR);
                if (AudioCutView.this.mTitleView != null) {
                    AudioCutView.this.mTitleView.setTextColor(!AudioCutView.this.mIsNightMode ? -14277082 : -1);
                }

                if (AudioCutView.this.mPlayTimeView != null) {
                    AudioCutView.this.mPlayTimeView.setTextColor(AudioCutView.this.mIsNightMode ? -2130706433 : Integer.MIN_VALUE);
                }

                if (AudioCutView.this.mTrackView != null) {
                    AudioCutView.this.mTrackView.setNightMode(AudioCutView.this.mIsNightMode);
                }
            }

            Rect rect = this .getBounds();
            canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, round, round, this .mPaint);
            canvas.drawRect(rect.left, rect.top + round, rect.right, rect.bottom, this .mPaint);
        }

        /**
         * Alpha and color filters are ignored; the paint color is set only from the night-mode
         * flag.
         */
        public void setAlpha(int alpha) {
        }

        public void setColorFilter(ColorFilter colorFilter) {
        }

        /**
         * Translucent, because the rounded corners leave transparent pixels.
         */
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * All methods default to no-ops, so implementers override only what they need. Extending
     * CutCallback lets this view forward the range, position and touch events unchanged.
     */
    public interface Callback extends AudioTrackView.CutCallback {
        default void onClickPlay() {
        }

        default void onClickAdd(File file, String name) {
        }

        default void onClickCancel() {
        }

        default void onClickTest() {
        }
    }
}
