/*
 * Confirms the unhide dialog: with no drive chosen it writes a prompt and keeps the dialog open;
 * otherwise it closes the dialog and starts an UnhideTask that takes the collected paths into a
 * folder on the chosen drive, using the host's progress dialog.
 */
package app.folders;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import app.callbacks.DialogHost;

import com.garnedex.myapplication.R;

import java.io.File;

class UnhideConfirmListener implements View.OnClickListener {
    final UnhideDialogListener dialogListener;

    UnhideConfirmListener(UnhideDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        if (dialogListener.memoryAdapter.getSelectedIndex() == -1) {
            ((TextView) dialogListener.view.findViewById(R.id.unhideMsg)).setText(dialogListener.menuListener.adapter.host.getString(R.string.please_select_a_location));
            return;
        }
        if (dialogListener.alertDialog.isShowing()) {
            dialogListener.alertDialog.dismiss();
        }
        ProgressDialog progress = ((DialogHost) dialogListener.menuListener.adapter.host).getProgressDialog();
        progress.setCancelable(false);
        progress.setMessage(dialogListener.menuListener.adapter.host.getString(R.string.please_wait));
        // The destination is storage root + "calculator" + folder name, e.g. "/storage/emulated/0"
        // and "Trip" give "/storage/emulated/0/calculator/Trip/".
        new UnhideTask(this, progress, dialogListener.paths).execute(new File(dialogListener.storageDirs.get(dialogListener.memoryAdapter.getSelectedIndex()) + File.separator + "calculator" + File.separator + dialogListener.menuListener.folder.getName() + File.separator));
    }
}
