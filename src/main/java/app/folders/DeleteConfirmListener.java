/*
 * Starts deletion once the user confirms the dialog: the folder's current file list is handed to a
 * new DeleteTask, and any exception from starting it is dropped.
 */
package app.folders;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FolderMenuListener menuListener;

    DeleteConfirmListener(FolderMenuListener listener) {
        this.menuListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            new DeleteTask(this).execute(menuListener.folder.listFiles());
        } catch (Exception e) {

        }
    }
}
