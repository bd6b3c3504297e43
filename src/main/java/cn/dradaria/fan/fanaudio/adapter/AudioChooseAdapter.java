/*
 * Shows a list of AudioChildBean entries as rows with a name and a radio button, checking the row
 * whose index equals the stored selection. In edit state, rows of the storage type swap the radio
 * button for rename and delete buttons, while every other row shows only the radio button. A row
 * click records the new selection and reports it to the listener. Rename and delete open dialogs
 * whose confirmation changes the file on disk, updates the bean or list, calls the listener back
 * and sends an AUDIO_LIST_CHANGED broadcast. setData and updateEditState only assign fields, so
 * rows keep their old binding until they are rebound.
 */
package cn.dradaria.fan.fanaudio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.fan.R;
import cn.dradaria.fan.base.adapter.RecyclerViewAdapterEx;
import cn.dradaria.fan.fanaudio.AudioOperator;
import cn.dradaria.fan.util.FLog;
import cn.dradaria.fan.util.FileOperator;
import cn.dradaria.fan.view.CommonUIDeleteDialog;
import cn.dradaria.fan.view.FileNameInputDialog;

import java.io.File;
import java.util.List;

public class AudioChooseAdapter extends RecyclerViewAdapterEx<AudioChooseAdapter.CustomViewHolder> {
    private Context mContext;
    private List<AudioChildBean> mList;
    private OnItemClickListener mListener;
    private static final String TAG = AudioChooseAdapter.class.getSimpleName();
    /**
     * Values for mCurrentEditState: EDIT_STATE shows rename and delete controls on storage rows,
     * and CHECK_STATE, the starting state, shows radio buttons only.
     */
    public static final int EDIT_STATE = 1;
    public static final int CHECK_STATE = 2;
    private int mCurrentEditState = CHECK_STATE;
    /**
     * Index into mList of the row checked when bound; a value outside the list leaves every row
     * unchecked.
     */
    private int mCurrentSelectPos;

    public AudioChooseAdapter(final Context context, final int currentSelectPosition, final List<AudioChildBean> list) {
        this.mContext = context;
        this.mList = list;
        this.mCurrentSelectPos = currentSelectPosition;
    }

    /**
     * Replaces the selection and the list reference without notifying the adapter, so visible rows
     * change only after a refresh.
     */
    public void setData(int currentSelectPosition, List<AudioChildBean> list) {
        this.mCurrentSelectPos = currentSelectPosition;
        this.mList = list;
    }

    /**
     * Only EDIT_STATE is tested when binding, so any other value acts like CHECK_STATE; rows pick
     * up the change only when rebound.
     */
    public void updateEditState(int state) {
        mCurrentEditState = state;
    }

    @Override
    public int getViewType(int position) {
        // Every row uses the same layout, so one view type serves all positions.
        return 0;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CustomViewHolder onCreateCustomizeViewHolder(ViewGroup viewGroup, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.audio_choose_list_item, viewGroup, false));
    }

    @Override
    public void onBindCustomizeViewHolder(CustomViewHolder holder, final int position) {
        final AudioChildBean audioChildBean = mList.get(position);
        holder.nameTv.setText(AudioOperator.getSimpleDisplayName(audioChildBean.getDisplayName()));
        if (position == mCurrentSelectPos) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        // Only storage-sourced entries become editable; in EDIT_STATE a row of another type still
        // shows its radio button and no edit controls.
        if (audioChildBean.getType() == AudioChildBean.TYPE_FROM_STORAGE
                && mCurrentEditState == EDIT_STATE) {
            holder.radioButton.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.VISIBLE);
        } else {
            holder.radioButton.setVisibility(View.VISIBLE);
            holder.editLayout.setVisibility(View.GONE);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a listener is set, clicks change nothing, not even the stored selection;
                // with one, the selection moves before the listener is told.
                if (mListener != null) {
                    mCurrentSelectPos = position;
                    mListener.onItemClick(position);
                    // Flips only this row's button; other rows keep their checked state until they
                    // are rebound.
                    holder.radioButton.setChecked(!holder.radioButton.isChecked());
                }
            }
        });
        // SRC_IN keeps the background drawable's shape and alpha but paints it entirely in the
        // primary color.
        holder.audioRenameBtn.getBackground().setColorFilter(mContext.getColor(com.talletia.extres.R.color
                        .mfvc_primary_main_color),
                PorterDuff.Mode.SRC_IN);
        holder.audioRenameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFileReName(audioChildBean);
            }
        });
        holder.audioDeleteBtn.getBackground().setColorFilter(mContext.getColor(com.talletia.extres.R.color
                        .mfvc_primary_main_color),
                PorterDuff.Mode.SRC_IN);
        holder.audioDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDeleteFile(audioChildBean);
            }
        });
    }

    /**
     * Prefills the dialog with the current short display name; null or empty input is dropped, any
     * other name goes to renameFile.
     */
    private void onClickFileReName(final AudioChildBean audioChildBean) {
        new FileNameInputDialog(mContext, AudioOperator.getSimpleDisplayName(audioChildBean.getDisplayName()),
                2, new FileNameInputDialog.OnFinishFileNameInputListener() {
            @Override
            public void onFinishFileNameInput(String fileName) {
                if (TextUtils.isEmpty(fileName)) {
                    return;
                }
                renameFile(audioChildBean, fileName);
            }
        }).show();
    }


    /**
     * The file is deleted only after confirmation, and the bean is removed from mList, the
     * listener called and the broadcast sent only if deletion succeeds; a failure is just logged.
     */
    private void onClickDeleteFile(final AudioChildBean audioChildBean) {
        new CommonUIDeleteDialog(mContext, R.string.confirm_to_delete_tip,
                new CommonUIDeleteDialog.OnPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick() {
                        File file = new File(audioChildBean.getPath());
                        if (FileOperator.deleteFile(file)) {
                            mList.remove(audioChildBean);
                            mListener.onItemDeleteCallBack();
                            notifyUpdateAudioList();
                        } else {
                            FLog.d(TAG, "delete file fail!");
                        }
                    }
                }).show();
    }

    /**
     * Renames within the same folder and keeps the old extension: path /a/b/song.mp3 with newName
     * "bell" gives ext ".mp3" and the new file /a/b/bell.mp3.
     */
    private void renameFile(final AudioChildBean audioChildBean, final String newName) {
        String path = audioChildBean.getPath();
        String ext = path.substring(path.lastIndexOf("."));
        File oldFile = new File(path);

        // A new name equal to any entry of the startup audio array is refused with a failure toast
        // before the disk is touched; the check uses the bare name without its extension.
        String[] audioNames = mContext.getResources().getStringArray(R.array.fan_startup_audio_array);
        for (String audioName : audioNames) {
            if (TextUtils.equals(audioName, newName)) {
                Toast.makeText(mContext, R.string.fail_to_rename,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        String newFileName = newName + ext;
        File newFile = new File(oldFile.getParent(), newFileName);
        // An existing file of the target name is never overwritten; the rename fails with the same
        // toast.
        if (newFile.exists()) {
            Toast.makeText(mContext, R.string.fail_to_rename, Toast.LENGTH_SHORT).show();
            return;
        }
        // On success the bean's title, display name and path are changed in place before the
        // listener gets it, then all rows rebind and the broadcast goes out.
        if (oldFile.renameTo(newFile)) {
            FLog.d(TAG, "newFile :" + newFile.getPath());
            Toast.makeText(mContext, R.string.success_to_rename, Toast.LENGTH_SHORT).show();
            audioChildBean.setTitle(newName);
            audioChildBean.setDisplayName(newFileName);
            audioChildBean.setPath(newFile.getPath());
            mListener.onItemReNameCallBack(audioChildBean);
            notifyDataSetChanged();
            notifyUpdateAudioList();
        } else {
            Toast.makeText(mContext, R.string.fail_to_rename, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The intent carries only its action, no extras, so receivers learn that the list changed but
     * not which entry.
     */
    private void notifyUpdateAudioList() {
        Intent intent = new Intent("cn.dradaria.action.AUDIO_LIST_CHANGED");
        mContext.sendBroadcast(intent);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Caches the row views looked up in the audio_choose_list_item layout, which
     * AudioPickerAdapter inflates too.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        LinearLayout editLayout;
        TextView nameTv;
        ImageButton audioRenameBtn;
        ImageButton audioDeleteBtn;
        RadioButton radioButton;

        CustomViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.audio_item_layout);
            editLayout = view.findViewById(R.id.audio_edit_layout);
            nameTv = view.findViewById(R.id.audio_item_name);
            audioRenameBtn = view.findViewById(R.id.audio_edit);
            audioDeleteBtn = view.findViewById(R.id.audio_delete);
            radioButton = view.findViewById(R.id.radio_button);
        }
    }

    /**
     * onItemClick gets the clicked position, onItemReNameCallBack the bean after its fields are
     * updated, and onItemDeleteCallBack fires after the bean has left mList.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemReNameCallBack(AudioChildBean audioChildBean);

        void onItemDeleteCallBack();
    }
}
