/*
 * Shows an audio-trimming view for one audio item inside a dialog and hands the resulting file to
 * a listener. A background HandlerThread looper is created when the dialog is built, and onCreate
 * passes it to the cut view when it loads the file. onDetachedFromWindow quits that looper and
 * releases the view's media player, and onCreate makes a fresh looper if the dialog is shown
 * again. The cut view reports add or cancel through mCutCallback, and both end by dismissing the
 * dialog.
 */
package cn.dradaria.fan.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import cn.dradaria.fan.R;
import cn.dradaria.fan.fanaudio.adapter.AudioChildBean;
import cn.dradaria.fan.fanaudio.musicpicker.AudioCutView;
import cn.dradaria.fan.util.FLog;

import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;

public class AudioPickerDialog extends AlertDialog
        implements DialogInterface.OnClickListener {
    private static final String TAG = AudioPickerDialog.class.getSimpleName();
    private OnPositiveButtonClickListener mListener;
    private AudioChildBean mAudioChildBean;
    private AudioCutView mAudioCutView;
    /**
     * Looper of the worker thread the cut view uses for its file work; it is null after detach
     * until the next onCreate.
     */
    private Looper mAsyncLooper;

    /**
     * The callback interface for notifying when
     * the positive button clicked.
     */
    public interface OnPositiveButtonClickListener {
        /**
         * This callback method, which will be invoked
         * when the positive button clicked.
         */
        void onPositiveButtonClick(File path);
    }

    /**
     * Constructor used to construct AudioPickerDialog instance.
     *
     * @param context  The context passed from outer class,
     *                 with app theme.
     * @param audioChildBean audio child bean object
     * @param listener positive button click listener
     */
    public AudioPickerDialog(Context context,
                             AudioChildBean audioChildBean,
                             OnPositiveButtonClickListener listener) {
        super(context);
        mListener = listener;
        mAudioChildBean = audioChildBean;
        HandlerThread thread = new HandlerThread("cutAudio");
        thread.start();
        mAsyncLooper = thread.getLooper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FLog.d(TAG, "onCreate...");
        // The looper is null here only after onDetachedFromWindow has quit it, so a dialog shown a
        // second time gets a new thread.
        if (mAsyncLooper == null) {
            HandlerThread thread = new HandlerThread("cutAudio");
            thread.start();
            mAsyncLooper = thread.getLooper();
        }
        mAudioCutView = (AudioCutView) getLayoutInflater().inflate(R.layout.cut_view_layout, null);
        mAudioCutView.setCallback(this, mCutCallback);
        try {
            // If loading fails, the user is told and the dialog closes itself; the method returns
            // before any view is set.
            mAudioCutView.setAudioFile(
                    mAudioChildBean.getPath(), mAudioChildBean.getDisplayName(), mAsyncLooper);
        } catch (Exception e) {
            Toast.makeText(getContext(), "un support", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            // dismiss() does nothing until show() has added the window, so it is posted.
            getWindow().getDecorView().post(this::dismiss);
            return;
        }
        // Strips the extension, so "song.mp3" becomes "song"; the name must contain a '.', because
        // lastIndexOf gives -1 otherwise and substring(0, -1) throws.
        mAudioCutView.setTitle(mAudioChildBean.getDisplayName().substring(0,
                mAudioChildBean.getDisplayName().lastIndexOf(".")));
        setView(mAudioCutView);
        setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FLog.d(TAG, "onDetachedFromWindow...");
        if (mAsyncLooper != null) {
            // quitSafely lets messages that are already due run before the thread stops; clearing
            // the field tells onCreate to start a new one.
            mAsyncLooper.quitSafely();
            mAsyncLooper = null;
        }
        if (mAudioCutView != null) {
            mAudioCutView.releaseMediaPlayer();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    private AudioCutView.Callback mCutCallback = new AudioCutView.Callback() {
        @Override
        public void onClickAdd(File path, String title) {
            // The chosen file goes to the listener before the dialog closes; the title argument is
            // not used.
            if (mListener != null) {
                mListener.onPositiveButtonClick(path);
            }
            dismiss();
        }

        @Override
        public void onClickCancel() {
            dismiss();
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void pausePlay() {
        // The cut view exists only after onCreate, so calls made earlier do nothing.
        if (null != mAudioCutView) {
            mAudioCutView.pause();
        }
    }
}
