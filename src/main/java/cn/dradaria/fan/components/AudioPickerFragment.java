/*
 * Loads a list of audio items off the main thread and lets the user pick one to cut. On view
 * creation, init builds the RecyclerView and adapter around an empty list, then starts a
 * background task that fetches the uncut audio list from AudioOperator; its result replaces the
 * list and refreshes the adapter and the card background. Tapping a row marks it chosen and, for
 * names ending in mp3, opens a picker dialog. When the dialog returns an existing file, the
 * fragment broadcasts an audio-list-changed action, records the update and finishes shortly after
 * with RESULT_UPDATE_CODE.
 */
package cn.dradaria.fan.components;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.fan.R;
import cn.dradaria.fan.base.adapter.ViewProducer;
import cn.dradaria.fan.base.fragment.SettingsPreferenceFragment;
import cn.dradaria.fan.fanaudio.AudioOperator;
import cn.dradaria.fan.fanaudio.adapter.AudioChildBean;
import cn.dradaria.fan.fanaudio.adapter.AudioPickerAdapter;
import cn.dradaria.fan.util.DimensUtil;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.view.AudioPickerDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AudioPickerFragment extends SettingsPreferenceFragment {
    private static final String TAG = AudioPickerFragment.class.getSimpleName();
    private static boolean DEBUG = true;

    public static final int RESULT_UPDATE_CODE = 1001;

    private Context mContext;
    private View mViewRoot = null;
    private RecyclerView mAudioList;
    private LinearLayout mAudioPickerListLayout;
    private AudioPickerAdapter mAdapter;
    private AudioPickerDialog mAudioPickerDialog;
    private List<AudioChildBean> mAudioPickerList = new ArrayList<>();
    /**
     * Adapter position of the last tapped row, -1 until one is tapped; it is handed to the adapter
     * on every refresh so the highlight follows it.
     */
    private int mCurrentChooseId = -1;
    /**
     * Set only after the dialog returns a file that exists; finish reads it to decide whether to
     * report RESULT_UPDATE_CODE.
     */
    private boolean mIsUpdated = false;

    private static final int MST_DELAY_TIME_MILL = 200;
    /**
     * Used here only to post the delayed finish; its handleMessage does nothing extra.
     */
    private final Handler mHandler = new WeakHandler(this);

    private NubiaFanAsyncExecutor mExecutor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.audio_picker_list_layout, container, false);
        return mViewRoot;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run after onCreateView, because initView looks views up through mViewRoot.
        init();
    }

    /**
     * initView must come first: it creates mAdapter, which the task's result callback in initData
     * dereferences.
     */
    private void init() {
        initView();
        initData();
    }

    private void initData() {
        mExecutor = new NubiaFanAsyncExecutor(mContext, new OnPostResultListener() {
            @Override
            public void onPostResult(final List<AudioChildBean> list) {
                // An empty result keeps the initial empty list, so the adapter's empty view stays
                // and no card background or padding is applied.
                if (list.isEmpty()) {
                    return;
                }
                mAudioPickerList = list;
                updateAudioPickList();
            }
        });

        mExecutor.executeTaskOnExecutor();
    }

    private void updateAudioPickList() {
        // The card background and 8dp top and bottom padding are applied only when there are
        // items; left and right padding are kept as they are.
        mAudioPickerListLayout.setBackground(mAudioPickerList.isEmpty() ? null : AppCompatResources.getDrawable(mContext, com.talletia.extres.R.drawable.card_bg));
        if (!mAudioPickerList.isEmpty()) {
            mAudioPickerListLayout.setPadding(mAudioPickerListLayout.getPaddingLeft(), DimensUtil.dp2px(mContext, 8f),
                    mAudioPickerListLayout.getPaddingRight(), DimensUtil.dp2px(mContext, 8f));
        }
        mAdapter.setData(mCurrentChooseId, mAudioPickerList);
        mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        mAudioPickerListLayout = mViewRoot.findViewById(R.id.audio_picker_list_layout);
        mAudioList = mViewRoot.findViewById(R.id.list);
        mAudioList.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new AudioPickerAdapter(mContext, mCurrentChooseId, mAudioPickerList);
        // The empty view is a static layout, so binding it needs no work.
        mAdapter.setEmptyViewProducer(new ViewProducer() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                return new DefaultEmptyViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.audio_picker_list_empty_layout, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder) {

            }
        });
        mAudioList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new AudioPickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions index mAudioPickerList, the same list last passed to the adapter, so
                // the tapped row and the fetched item match.
                AudioChildBean audioChildBean = mAudioPickerList.get(position);
                mCurrentChooseId = position;
                mAdapter.setData(mCurrentChooseId, mAudioPickerList);
                mAdapter.notifyDataSetChanged();
                showPickerDialog(audioChildBean);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With no update, finish leaves the result untouched; only a confirmed file sets
     * RESULT_UPDATE_CODE.
     */
    @Override
    public void finish() {
        if (mIsUpdated) {
            setResult(RESULT_UPDATE_CODE);
        }
        super.finish();
    }

    private void showPickerDialog(AudioChildBean audioChildBean) {
        FLog.d(TAG, "showPickerDialog, audioChildBean:" + audioChildBean.toString());

        // Dismissing any showing dialog first keeps at most one picker dialog on screen.
        if (mAudioPickerDialog != null && mAudioPickerDialog.isShowing()) {
            mAudioPickerDialog.dismiss();
        }

        // Case-insensitive suffix check: "Song.MP3" opens the dialog, "song.ogg" only shows a
        // toast.
        if (!audioChildBean.getDisplayName().toLowerCase().endsWith(".mp3")) {
            Toast.makeText(mContext, R.string.nubia_picker_cut_only_mp3, Toast.LENGTH_SHORT).show();
        } else {
            mAudioPickerDialog = new AudioPickerDialog(mContext, audioChildBean, new AudioPickerDialog.OnPositiveButtonClickListener() {
                @Override
                public void onPositiveButtonClick(File file) {
                    onFileUpdate(file);
                }
            });
            mAudioPickerDialog.show();
        }
    }

    private void onFileUpdate(File file) {
        FLog.d(TAG, "file = " + file);
        // A null or missing file is ignored: no broadcast, no flag, and the fragment stays open.
        if (file == null || !file.exists()) {
            return;
        }
        mIsUpdated = true;
        notifyUpdateAudioList();
        // Finishes 200 ms later; onDestroy clears the handler's callbacks, so the finish never
        // runs after destroy.
        mHandler.postDelayed(this::finish, MST_DELAY_TIME_MILL);
    }

    private void notifyUpdateAudioList() {
        // Implicit broadcast with only the action string and no extras.
        Intent intent = new Intent("cn.dradaria.action.AUDIO_LIST_CHANGED");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused whenever a dialog exists, showing or not.
        if (mAudioPickerDialog != null) {
            mAudioPickerDialog.pausePlay();
        }
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback; cancel(true) stops the task so
        // onPostExecute does not deliver into a destroyed view.
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mExecutor != null) {
            mExecutor.cancel(true);
        }
        if (mAudioPickerDialog != null && mAudioPickerDialog.isShowing()) {
            mAudioPickerDialog.dismiss();
        }
    }

    static class WeakHandler extends Handler {
        private final WeakReference<AudioPickerFragment> mFragment;

        public WeakHandler(AudioPickerFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }

    /**
     * doInBackground runs on a worker thread, and onPostExecute runs on the main thread, where the
     * listener may touch views.
     */
    static class NubiaFanAsyncExecutor extends AsyncTask<Void, Void, List<AudioChildBean>> {

        private Context mContext;
        private OnPostResultListener mListener;

        public NubiaFanAsyncExecutor(Context context, OnPostResultListener onPostResultListener) {
            this.mContext = context;
            this.mListener = onPostResultListener;
        }

        @Override
        protected List<AudioChildBean> doInBackground(Void... voids) {
            List<AudioChildBean> unCutAudioList = AudioOperator.getUnCutAudioList(mContext);
            FLog.d(TAG, "unCutAudioList:" + unCutAudioList.size());
            return unCutAudioList;
        }

        @Override
        protected void onPostExecute(List<AudioChildBean> audioList) {
            if (mListener != null) {
                mListener.onPostResult(audioList);
            }
        }

        public void executeTask() {
            execute();
        }

        /**
         * Runs on the shared thread pool, in parallel with other AsyncTasks, instead of the serial
         * executor that execute uses; initData calls this one.
         */
        public void executeTaskOnExecutor() {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public interface OnPostResultListener {
        void onPostResult(List<AudioChildBean> list);
    }
}
