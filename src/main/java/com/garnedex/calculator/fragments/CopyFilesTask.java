/*
 * Copies the selected files to a chosen storage location and then updates the folder screen. On
 * success, each copied file is recorded in the sync database and the list is rebuilt; on failure,
 * a toast is shown. The selection's action mode ends either way.
 */
package com.garnedex.calculator.fragments;

import android.app.ProgressDialog;
import android.widget.Toast;

import app.util.ExportFilesTask;
import com.garnedex.myapplication.R;

import java.util.ArrayList;
import java.util.Iterator;

class CopyFilesTask extends ExportFilesTask {
    final CopyLocationClickListener locationListener;

    CopyFilesTask(CopyLocationClickListener copyLocationClickListener, ProgressDialog progressDialog, ArrayList list) {
        super(progressDialog, list);
        this.locationListener = copyLocationClickListener;
    }

    @Override
    protected void hideProgressDialog(Boolean success) {
        super.hideProgressDialog(success);
        // Selection mode ends whether or not the copy worked.
        this.locationListener.dialogShowListener.actionMode.finish();
        if (success.booleanValue()) {
            Iterator it = this.locationListener.dialogShowListener.selectedFiles.iterator();
            while (it.hasNext()) {
                FolderViewFragmentPhoto.SelectableFile selectableFile = (FolderViewFragmentPhoto.SelectableFile) it.next();
                // Each record stores the file's name and the name of its parent folder.
                this.locationListener.dialogShowListener.menuCallback.fileAdapter.fragment.syncDatabase.insertFileRecord(selectableFile.getFile().getName(), selectableFile.getFile().getParentFile().getName());
            }
            this.locationListener.dialogShowListener.menuCallback.fileAdapter.fragment.reBuildList();
        } else if (this.locationListener.dialogShowListener.menuCallback.fileAdapter.fragment.getActivity() != null) {
            Toast.makeText(this.locationListener.dialogShowListener.menuCallback.fileAdapter.fragment.getActivity(), R.string.unable_to_copy, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        // The export task yields a Boolean success flag, which is unboxed in hideProgressDialog.
        hideProgressDialog((Boolean) obj);
    }
}
