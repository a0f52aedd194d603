/*
 * Runs the shared file import for the unhide flow and, after the base class hides its progress
 * dialog, rebinds the folder list so the card counts are read again.
 */
package app.folders;

import android.app.ProgressDialog;

import app.util.ImportFilesTask;

import java.util.ArrayList;

class UnhideTask extends ImportFilesTask {
    final UnhideConfirmListener confirmListener;

    UnhideTask(UnhideConfirmListener listener, ProgressDialog dialog, ArrayList list) {
        super(dialog, list);
        this.confirmListener = listener;
    }

    @Override
    protected void hideProgressDialog(Boolean result) {
        super.hideProgressDialog(result);
        confirmListener.dialogListener.menuListener.adapter.notifyDataSetChanged();
    }

}
