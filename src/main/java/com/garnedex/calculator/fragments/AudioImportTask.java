/*
 * Imports picked audio files through the shared ImportFilesTask and reports the outcome to the
 * owning PhotoLockerFragment. Once the base task has hidden its dialog, a false result shows an
 * error toast and a true result rebuilds the folder grid.
 */
package com.garnedex.calculator.fragments;

import android.app.ProgressDialog;
import android.widget.Toast;

import app.util.ImportFilesTask;

import com.garnedex.calculator.MainActivity;
import com.garnedex.myapplication.R;

import java.util.ArrayList;

class AudioImportTask extends ImportFilesTask
    {
        final  PhotoLockerFragment fragment;
        final ArrayList selectedPaths;
        final int requestCode;

        AudioImportTask(PhotoLockerFragment fragment, ProgressDialog progressDialog, ArrayList selectedFiles, ArrayList selectedPaths, int requestCode) {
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
                    Toast.makeText(fragment. context, R.string.error_saving, Toast.LENGTH_SHORT).show();
                    MainActivity.adAllowed = true;
                }
                else { fragment.reBuildList();
                }
                // Starts for either outcome, so the picked source paths go through
                // updateMediaStore off the UI thread even when saving failed.
                Thread thread = new Thread(new AudioMediaRefresher(AudioImportTask.this));
                thread.start();
            }
        }


    }
