/*
 * Finishes an import into the folder screen. On failure, it shows an error toast and sets
 * adAllowed back to true; on success, it rebuilds the list. In both cases it then updates the
 * media store for the paths on a new thread.
 */
package com.garnedex.calculator.fragments;

import android.app.ProgressDialog;
import android.widget.Toast;

import app.util.ImportFilesTask;
import com.garnedex.calculator.MainActivity;
import com.garnedex.myapplication.R;

import java.util.ArrayList;

class MediaStoreUpdateTask extends ImportFilesTask {
    final FolderViewFragmentPhoto fragment;
    final int requestCode;
    final ArrayList paths;

    MediaStoreUpdateTask(FolderViewFragmentPhoto folderViewFragment, ProgressDialog progressDialog, ArrayList from, ArrayList paths, int requestCode) {
        super(progressDialog, from);
        this.fragment = folderViewFragment;
        this.paths = paths;
        this.requestCode = requestCode;
    }

    @Override
    protected void hideProgressDialog(Boolean success) {
        super.hideProgressDialog(success);
        // If the fragment is no longer added, only the base class cleanup runs and the media store
        // is not updated.
        if (this.fragment.isAdded()) {
            if (!success.booleanValue()) {
                Toast.makeText(this.fragment.getActivity(), R.string.error_saving, Toast.LENGTH_SHORT).show();
                MainActivity.adAllowed = true;
            } else {
                this.fragment.reBuildList();
            }
            // The media store update runs after both success and failure, off the UI thread.
            new Thread(new MediaStoreUpdateRunnable(this)).start();
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        hideProgressDialog((Boolean) obj);
    }
}
