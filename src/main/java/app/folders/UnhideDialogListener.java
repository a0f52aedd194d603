/*
 * Attaches the confirm handler once the unhide dialog is shown, and carries the state that handler
 * needs: the drive choice through memoryAdapter, the file paths and the storage roots.
 */
package app.folders;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

class UnhideDialogListener implements DialogInterface.OnShowListener {
    final FolderMenuListener menuListener;
    final AlertDialog alertDialog;
    final MemoryAdapter memoryAdapter;
    final View view;
    final ArrayList paths;
    final ArrayList storageDirs;

    UnhideDialogListener(FolderMenuListener listener, AlertDialog dialog, MemoryAdapter memoryAdapter, View v, ArrayList paths, ArrayList storageDirs) {
        this.menuListener = listener;
        this.alertDialog = dialog;
        this.memoryAdapter = memoryAdapter;
        this.view = v;
        this.paths = paths;
        this.storageDirs = storageDirs;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Buttons exist only after show, and setting a listener directly replaces the dialog's own
        // one, so a click no longer closes the dialog by itself; UnhideConfirmListener dismisses
        // it.
        Button button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setOnClickListener(new UnhideConfirmListener(this));
    }
}
