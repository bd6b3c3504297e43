/*
 * Wraps the framework alert dialog in the kit's own subclass; its Builder only records a title, a
 * message, up to two buttons and a layout id, and create() applies them all to a new dialog in one
 * pass. Nothing is built before create(), so the setters can be called in any order, and calling a
 * setter again replaces the value it stored before.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * The kit's alert dialog: a framework AlertDialog with a Builder that makes the kit's type.
 */
public class AlertDialog extends android.app.AlertDialog {

    public AlertDialog(Context context) {
        super(context);
    }

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Collects the dialog's title, message, buttons and view; create() builds the dialog.
     */
    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        /**
         * A value of 0 means no custom view; create() inflates a layout only when this is
         * non-zero.
         */
        private int mViewLayoutResId;

        public Builder(Context context) {
            // Theme 0 lets the framework dialog choose its default alert theme.
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            // The resource is resolved at once through the builder's context, so the text is fixed
            // when this is called, not when create() runs.
            return setTitle(mContext.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setView(int layoutResId) {
            mViewLayoutResId = layoutResId;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext, mTheme);
            // The title is always set, even when it is null; the message, buttons and view below
            // are applied only when they were given.
            dialog.setTitle(mTitle);
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mPositiveText != null) {
                // Only the text decides whether a button is added, so a listener passed with null
                // text is dropped.
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            if (mViewLayoutResId != 0) {
                // The dialog's own context is used so that the inflated view takes the dialog's
                // theme; because the parent is null, the layout root's own layout params are not
                // applied.
                dialog.setView(LayoutInflater.from(dialog.getContext()).inflate(mViewLayoutResId, null));
            }
            return dialog;
        }
    }
}
