/*
 * A confirmation dialog with a title from a string resource and OK and Cancel buttons, both routed
 * to onClick. OK closes the dialog and then notifies the listener, while Cancel only closes it.
 * Touching outside cancels the dialog without notifying the listener.
 */
package cn.dradaria.fan.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talletia.mifavor.widget.AlertDialog;

public class CommonUIDeleteDialog extends AlertDialog
        implements DialogInterface.OnClickListener {

    private int mDialogTitleId;
    private OnPositiveButtonClickListener mListener;

    public interface OnPositiveButtonClickListener {
        void onPositiveButtonClick();
    }

    public CommonUIDeleteDialog(Context context, int titleId,
                                OnPositiveButtonClickListener listener) {
        super(context);
        mDialogTitleId = titleId;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title and buttons are set before super.onCreate so the base dialog is built with them.
        setTitle(getString(mDialogTitleId));
        setButton(DialogInterface.BUTTON_POSITIVE, getString((android.R.string.ok)), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getString((android.R.string.cancel)), this);
        setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);
    }

    private String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The dialog closes before the listener runs, so any work the listener starts
                // happens with the dialog already gone; a null listener just closes it.
                dismiss();
                if (mListener != null) {
                    mListener.onPositiveButtonClick();
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;

            default:
                break;
        }
    }
}
