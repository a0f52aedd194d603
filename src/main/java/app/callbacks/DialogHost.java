/*
 * Lets a fragment show dialogs through its host activity rather than directly. The overloaded
 * showDialog sends alert dialogs to the host's own handling and shows other dialogs at once. The
 * shared progress dialog and the dialog context also come from the host.
 */
package app.callbacks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Implemented by the activity that owns the dialogs of its fragments, so a dialog outlives neither
 * the activity nor a fragment that is being replaced.
 */
public interface DialogHost {

    /** Shows the dialog on behalf of a fragment. */
    void showDialog(AlertDialog dialog);

    /** Dialogs held by their base type: alert dialogs go through showDialog(AlertDialog). */
    default void showDialog(Dialog dialog) {
        // The runtime type decides the route, so an AlertDialog held as a plain Dialog still
        // reaches the host's showDialog(AlertDialog).
        if (dialog instanceof AlertDialog) {
            showDialog((AlertDialog) dialog);
        } else {
            // Any other dialog bypasses the host and is shown immediately.
            dialog.show();
        }
    }

    /** The one progress dialog the host shares among its fragments. */
    ProgressDialog getProgressDialog();

    /** A context that stays valid as long as the host's dialogs may show. */
    Context getDialogContext();
}
