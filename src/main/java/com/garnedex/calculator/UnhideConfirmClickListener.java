/*
 * Handles the unhide dialog's Ok button. With a storage location picked in the adapter, it builds
 * that location's calculator/video folder, closes the dialog, creates the folder and starts a
 * FileHideTask that copies the listener's file list there.
 */
package com.garnedex.calculator;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.garnedex.myapplication.R;

import java.io.File;
import java.util.ArrayList;

class UnhideConfirmClickListener implements View.OnClickListener {
    final ArrayList files;
    final UnhideDialogShowListener dialogListener;

    UnhideConfirmClickListener(UnhideDialogShowListener showListener, ArrayList arrayList) {
        this.dialogListener = showListener;
        this.files = arrayList;
    }

    @Override
    public void onClick(View view) {
        // With nothing selected the index is -1. The dialog stays open and asks for a location,
        // because this handler replaces the button's default dismiss.
        if (this.dialogListener.adapter.getSelectedIndex() == -1) {
            ((TextView) this.dialogListener.dialogView.findViewById(R.id.unhideMsg)).setText(R.string.please_select_a_location);
            return;
        }
        // The selected index points into storageDirs, the same list the adapter was built from, so
        // index 0 of <dir> gives <dir>/calculator/video/.
        File file = new File(this.dialogListener.storageDirs.get(this.dialogListener.adapter.getSelectedIndex()) + File.separator + "calculator" + File.separator + "video" + File.separator);
        if (this.dialogListener.dialog.isShowing())
            this.dialogListener.dialog.dismiss();
        // Creates the folder and any missing parents before the task writes into it; an existing
        // folder is left as it is.
        file.mkdirs();
        new FileHideTask(this, new ProgressDialog(this.dialogListener.activity), this.files).execute(new File[]{file});
    }
}
