/*
 * Starts the copy when the location dialog's button is pressed. With no location chosen, it shows
 * a prompt and leaves the dialog open.
 */
package com.garnedex.calculator.fragments;

import android.view.View;
import android.widget.TextView;

import com.garnedex.myapplication.R;

import java.io.File;

class CopyLocationClickListener implements View.OnClickListener {
    final DialogShowListener dialogShowListener;

    CopyLocationClickListener(DialogShowListener dialogShowListener) {
        this.dialogShowListener = dialogShowListener;
    }

    @Override
    public void onClick(View v) {
        // An index of -1 means no row is selected in the location list.
        if (this.dialogShowListener.adapter.getSelectedIndex() == -1) {
            ((TextView) this.dialogShowListener.view.findViewById(R.id.unhideMsg)).setText(R.string.please_select_a_location);
            return;
        }
        // The task is created before the dialog is dismissed and before the target folder is
        // built.
        this.dialogShowListener.menuCallback.fileAdapter.fragment.asyncTask = new CopyFilesTask(this, this.dialogShowListener.menuCallback.fileAdapter.fragment.dailogSafeInterface.getProgressDialog(), this.dialogShowListener.selectedFiles);
        if (this.dialogShowListener.dialog.isShowing()) {
            this.dialogShowListener.dialog.dismiss();
        }
        // For example, location "/mnt/ext" and current folder "Photos" give
        // "/mnt/ext/calculator/Photos/".
        String location = this.dialogShowListener.folders.get(this.dialogShowListener.adapter.getSelectedIndex()) + File.separator + "calculator" + File.separator + this.dialogShowListener.menuCallback.fileAdapter.fragment.file.getName() + File.separator;
        File directory = new File(location);
        // The directory tree is created in advance, and the return value is not checked.
        directory.mkdirs();
        this.dialogShowListener.menuCallback.fileAdapter.fragment.asyncTask.execute(new File[]{directory});
        // The field is cleared right after execute, so the running task is reachable only through
        // its own references.
        this.dialogShowListener.menuCallback.fileAdapter.fragment.asyncTask = null;
    }
}
