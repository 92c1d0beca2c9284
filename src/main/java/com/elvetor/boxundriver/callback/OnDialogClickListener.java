/*
 * Callback with separate hooks for a dialog's confirm and cancel.
 */
package com.elvetor.boxundriver.callback;

public interface OnDialogClickListener {
    void onOk();

    void onCancel();
}
