package com.teltarix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The SDK's message dialogs.
 */
public class DialogManager {
    /** An error message with an OK button; the listener hears when it closes. */
    public static void showErrorDialog(Activity activity, String message, boolean cancelable, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(cancelable)
                .create();
        // The dismiss listener runs however the dialog closes: OK, or back and outside touch when
        // cancelable.
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }
}
