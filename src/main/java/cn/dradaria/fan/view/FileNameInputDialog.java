package cn.dradaria.fan.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.dradaria.fan.R;
import cn.dradaria.fan.util.InputMethodUtil;

import com.talletia.mifavor.widget.AlertDialog;

/**
 * Asks a file name (without extension) and checks it before handing it on. A bad name keeps the
 * dialog open with the reason shown on the field; cancel hands on "".
 */
public class FileNameInputDialog extends AlertDialog
        implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * Up to 3 UTF-8 bytes per character, so 64 characters plus an extension stay under the
     * 255-byte file name limit.
     */
    private static final int MAX_NAME_LENGTH = 64;
    /**
     * Characters rejected anywhere in the name; control characters are checked apart from this
     * list.
     */
    private static final String INVALID_CHARS = "\\/:*?\"<>|";

    private final Context mContext;
    private final String mInitialName;
    private final OnFinishFileNameInputListener mListener;
    private EditText mNameEdit;

    public interface OnFinishFileNameInputListener {
        void onFinishFileNameInput(String fileName);
    }

    /**
     * fileType: the kind of name asked; callers pass 2 for a file, and every kind is checked alike.
     */
    public FileNameInputDialog(Context context, String initialName, int fileType,
                               OnFinishFileNameInputListener listener) {
        super(context);
        mContext = context;
        mInitialName = initialName;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.file_name_input_dialog_layout, null);
        mNameEdit = view.findViewById(R.id.edit_sim_name);
        mNameEdit.setText(mInitialName);
        // The cursor starts at the end of the prefilled name.
        mNameEdit.setSelection(mNameEdit.length());
        setView(view);
        setTitle(getContext().getString(R.string.operation_rename));
        // The positive button gets its own click listener below, so a bad name doesn't close the
        // dialog.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok),
                (DialogInterface.OnClickListener) null);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), this);
        setOnCancelListener(this);
        // The dialog's buttons are built in super.onCreate, so the positive button is fetched
        // after it. Setting this listener keeps a bad name from closing the dialog.
        super.onCreate(savedInstanceState);
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> onConfirm());
    }

    private void onConfirm() {
        String name = mNameEdit.getText().toString();
        int errorId = checkFileName(name);
        if (errorId != 0) {
            mNameEdit.setError(getContext().getString(errorId));
            return;
        }
        // The listener hears the name before the dialog closes.
        finishInput(name);
        dismiss();
    }

    /**
     * Returns the string id telling why the name can't be a file name, or 0 for a good name.
     */
    private static int checkFileName(String name) {
        // A name of only whitespace counts as empty. Otherwise the name is checked and passed on
        // untrimmed.
        if (name.trim().isEmpty()) {
            return R.string.name_empty;
        }
        // Checked before the leading-dot rule, so "." gets its own message.
        if (".".equals(name)) {
            return R.string.equals_dot;
        }
        if (name.startsWith(".")) {
            return R.string.begin_with_dot;
        }
        // The character checks come before the length check, so an overlong name with a bad
        // character reports the character.
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (INVALID_CHARS.indexOf(c) >= 0 || Character.isISOControl(c)) {
                return R.string.name_invalid;
            }
        }
        // This counts UTF-16 units, not bytes, so a character outside the BMP counts as 2.
        if (name.length() > MAX_NAME_LENGTH) {
            return R.string.arrive_to_max_length;
        }
        return 0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive clicks reach only the button's own listener, so only the negative button is
        // handled here.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            finishInput("");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back and outside taps also hand on "", so callers cannot tell a cancel from them.
        finishInput("");
    }

    private void finishInput(String fileName) {
        // findActivity returns null when no Activity wraps the context.
        InputMethodUtil.closeInputMethod(findActivity(mContext));
        mListener.onFinishFileNameInput(fileName);
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found; a plain Context ends the loop.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
