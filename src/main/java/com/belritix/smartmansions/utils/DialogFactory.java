package com.belritix.smartmansions.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import javax.inject.Inject;

/**
 * Builds the progress and permission rationale dialogs of the tour screens.
 */
public class DialogFactory {
    private ProgressDialog mProgressDialog;

    @Inject
    public DialogFactory() {
    }

    // shows the progress dialog with the title, or dismisses it when show is false
    public void showProgressDialog(String title, boolean show, Activity activity, DialogInterface.OnCancelListener cancelListener) {
        if (!show) {
            dismissProgressDialog();
            return;
        }
        // A dialog can not be shown on a finishing activity.
        if (activity.isFinishing()) {
            return;
        }
        // Only one progress dialog is kept; an earlier one is dismissed first.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(title);
        mProgressDialog.setOnCancelListener(cancelListener);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Cleared so a second dismiss does nothing.
            mProgressDialog = null;
        }
    }

    // explains why a permission is needed; the button runs the action
    public void showPermissionRationaleDialog(String message, Activity activity, String buttonText, View.OnClickListener action) {
        // The button listener is set only after show, because getButton returns null before that.
        // Replacing it drops the automatic dismiss, so the dialog is dismissed before the action
        // runs.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            dialog.dismiss();
            action.onClick(view);
        });
    }
}
