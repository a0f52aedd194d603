/*
 * Reports the result of copying the chosen files into a target folder back on the video player
 * screen. onPostExecute hands the Boolean result to hideProgressDialog, which lets the superclass
 * run first. On true it shows the hidden-file toast and finishes the player activity; on false it
 * shows a short unable-to-copy toast and leaves the player open.
 */
package com.garnedex.calculator;

import android.app.ProgressDialog;
import android.widget.Toast;

import app.util.ExportFilesTask;

import com.garnedex.myapplication.R;

import java.util.ArrayList;

class FileHideTask extends ExportFilesTask {
    final UnhideConfirmClickListener confirmListener;

    FileHideTask(UnhideConfirmClickListener confirmClickListener, ProgressDialog progressDialog, ArrayList list) {
        super(progressDialog, list);
        this.confirmListener = confirmClickListener;
    }

    @Override
    protected void hideProgressDialog(Boolean bool) {
        // The activity used for the toasts and the finish is reached through the confirm
        // listener's dialog listener.
        super.hideProgressDialog(bool);
        if (bool) {
            Toast.makeText(this.confirmListener.dialogListener.activity, R.string.file_hidden, Toast.LENGTH_LONG).show();
            this.confirmListener.dialogListener.activity.finish();
            return;
        }
        Toast.makeText(this.confirmListener.dialogListener.activity, R.string.unable_to_copy, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostExecute(Object obj) {
        // The cast expects the background work to return a Boolean.
        hideProgressDialog((Boolean) obj);
    }
}
