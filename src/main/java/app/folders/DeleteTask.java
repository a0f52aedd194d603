/*
 * Deletes a folder in the background: each file is marked deleted in the sync database and
 * removed, then the folder itself is marked and removed. AsyncTask runs onPreExecute first, and
 * that creates the progress dialog which onProgressUpdate and onPostExecute later use, so those
 * two must not run before it. When the work ends the dialog is dismissed and the folder host is
 * asked to refresh through update(null).
 */
package app.folders;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garnedex.myapplication.R;

import java.io.File;

class DeleteTask extends AsyncTask<File, Integer, Void> {
    ProgressDialog progressDialog;
    final DeleteConfirmListener confirmListener;

    DeleteTask(DeleteConfirmListener listener) {
        this.confirmListener = listener;
    }

    int progress = 0;

    @Override
    protected Void doInBackground(File... files) {
        if (files.length > 0) {
            for (File file : files) {
                try {
                    confirmListener.menuListener.syncDatabase.markFileDeleted(file.getName(), confirmListener.menuListener.folder.getName());
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reported for every file, even one whose deletion threw, so the shown count is
                // files processed; with 3 files the message goes 1, 2, 3.
                publishProgress(1);
            }
        }
        confirmListener.menuListener.syncDatabase.markFolderDeletedByName(confirmListener.menuListener.folder.getName());
        // Runs after the loop because File.delete removes a directory only when it is already
        // empty.
        confirmListener.menuListener.folder.delete();


        return null;
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        confirmListener.menuListener.adapter.callbacks.update(null);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progress += values[0];
        progressDialog.setMessage(progress + confirmListener.menuListener.adapter.host.getString(R.string.complete_status));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(confirmListener.menuListener.adapter.host);
        progressDialog.setMessage("0" + confirmListener.menuListener.adapter.host.getString(R.string.complete_status));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
