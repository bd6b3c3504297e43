/*
 * Keeps one LoadingDialog in a static field. getInstance returns that dialog unless none exists or
 * the Activity it was built on is finishing or destroyed; in that case it builds a new one from
 * the given context. The show overloads all funnel into the five-argument version. That version
 * inflates the loading_horizontal layout, sets the title, view and cancelability, and adds a
 * negative button only when the dialog is cancelable. It then shows the dialog and writes the
 * message into the myMessage view. cancelDialog dismisses and clears the shared instance, then
 * cancels this dialog.
 */
package com.talletia.mifavor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talletia.extres.R;

/**
 * Shared dialog showing a horizontal loading indicator with an optional message.
 */
public class LoadingDialog extends AlertDialog {
    private final static String TAG="Z#LoadingDialog";
    private static LoadingDialog mLoadingDialog = null;

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * ctx is used only when no instance exists or the Activity of the existing one is finishing or
     * destroyed. Later calls return the existing dialog, whatever context they pass.
     */
    public static LoadingDialog getInstance(Context ctx){
        Log.d(TAG,"getInstance in. mLoadingDialog=" + mLoadingDialog);
        // The cast requires the dialog's context to be a ContextWrapper; its base context is then
        // tested as the owning Activity.
        Context owner = mLoadingDialog == null ? null : ((ContextWrapper) mLoadingDialog.getContext()).getBaseContext();
        // An owner that is not an Activity is never treated as stale, so that dialog keeps being
        // reused.
        if ( mLoadingDialog == null || (owner instanceof Activity && (((Activity) owner).isFinishing() || ((Activity) owner).isDestroyed())) ){
            mLoadingDialog = new LoadingDialog(ctx);
        }
        return mLoadingDialog;
    }

    public LoadingDialog show(CharSequence title, CharSequence message){
        // Defaults to not cancelable, an empty cancel label and no cancel listener.
        return show(title,message,false,"",null);
    }

    public LoadingDialog show(CharSequence title, CharSequence message,boolean cancelable){
        return show(title,message,cancelable,"",null);
    }
    public LoadingDialog show(CharSequence title, CharSequence message,boolean cancelable, CharSequence cancel, DialogInterface.OnClickListener cancelListener){
        Log.d(TAG,"show in ... title=" + title+", message="+message+", cancelable="+cancelable+", cancel="+cancel);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh layout is inflated on every call, replacing the view set by any earlier show.
        View view  = inflater.inflate(R.layout.loading_horizontal, null);

        // Configures this dialog, which stays usable through a kept reference after cancelDialog.
        Window window = getWindow();
        setTitle(title);
        setView(view);
        setCancelable(cancelable);
        if ( cancelable && view != null ){
            // Start and end padding come from dimension resources, and top and bottom are zero,
            // giving room for the cancel button.
            view.setPaddingRelative(getContext().getResources().getDimensionPixelSize(
                    R.dimen.mfvc_xxlarge_padding),0, getContext().getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding), 0);
            setButton(DialogInterface.BUTTON_NEGATIVE,cancel,cancelListener);
        }
        show();
        TextView txt = window.findViewById(R.id.myMessage);
        // If the view is not found or the message is null, the text stays as inflated.
        if ( txt != null && message != null){
            txt.setText(message);
            Log.d(TAG,"show out. setText. message="+message+", mLoadingDialog=" + mLoadingDialog);
        }else {
            Log.d(TAG,"show out. mLoadingDialog=" + mLoadingDialog);

        }
        return this;
    }

    public void cancelDialog() {
        Log.d(TAG,"cancelDialog in. mLoadingDialog=" + mLoadingDialog);
        if ( mLoadingDialog != null){
            // The shared instance may be a different object from this one, so both are closed: it
            // is dismissed here and this dialog is cancelled below.
            mLoadingDialog.dismiss();
            // Clearing the field makes the next getInstance build a new dialog.
            mLoadingDialog = null;
        }
        super.cancel();
    }

    /**
     * Builds and shows a separate dialog through a builder, with an empty title and a negative
     * button that does nothing; this instance is not shown.
     */
    private void myShow(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(R.layout.loading_horizontal)
                .setTitle("")// 设置标题
                .setNegativeButton("",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }
}
