package cn.dradaria.fan.view;

import android.app.Dialog;

/**
 * Implemented by hosts that build and track dialogs by integer id.
 */
public interface DialogCreatable {
    /**
     * Returns the dialog metrics category of the dialog to create with the given id.
     */
    int getDialogMetricsCategory(int dialogId);

    /**
     * Create dialog identified by the given id.
     */
    Dialog onCreateDialog(int dialogId);
}
