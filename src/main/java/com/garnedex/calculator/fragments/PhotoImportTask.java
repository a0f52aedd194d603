/*
 * Imports photos picked for request 1234 through the shared ImportFilesTask and reports back to
 * the owning PhotoLockerFragment. After the base task hides its dialog, a false result shows an
 * error toast and a true result rebuilds the folder grid.
 */
package com.garnedex.calculator.fragments;

import android.app.ProgressDialog;
import android.widget.Toast;

import app.util.ImportFilesTask;

import com.garnedex.calculator.MainActivity;
import com.garnedex.myapplication.R;

import java.util.ArrayList;

class PhotoImportTask extends ImportFilesTask
    {
        final PhotoLockerFragment fragment;
        final ArrayList selectedPaths;
        final int requestCode;

        PhotoImportTask(PhotoLockerFragment fragment, ProgressDialog progressDialog, ArrayList selectedFiles, ArrayList selectedPaths, int requestCode) {
            super (progressDialog, selectedFiles);
            this.fragment = fragment;
            this.selectedPaths = selectedPaths;
            this.requestCode = requestCode;
        }

        @Override
        protected void hideProgressDialog(Boolean paths) {
            super.hideProgressDialog(paths);
            // Avoid crash on fragment detach before task complete
            if (fragment.isAdded()) {
                if (!paths) {
                    Toast.makeText(fragment.getActivity(), R.string.error_saving, Toast.LENGTH_SHORT).show();
                    MainActivity.adAllowed = true;
                }
                else {
                    fragment.reBuildList();
                }
                // Runs after either outcome, handing the same picked paths and request code to
                // PhotoMediaRefresher on a new thread so the UI thread is not blocked by
                // media-store queries.
                Thread thread = new Thread(new PhotoMediaRefresher(PhotoImportTask.this));
                thread.start();
            }
        }


    }
