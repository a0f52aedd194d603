/*
 * Handles a row's delete button by reading the row's Drive metadata from the view tag and asking
 * for confirmation through the dialog host.
 */
package com.garnedex.calculator.fragments;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.drive.Metadata;
import com.garnedex.myapplication.R;

class DeleteClickListener implements View.OnClickListener {
    final DriveBackUpFragment fragment;

    DeleteClickListener(DriveBackUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        // bindItem sets this tag on the delete button, so the tag is the Metadata for that row.
        final Metadata tag = (Metadata) view.getTag();
        this.fragment.dialogHost.showDialog(new AlertDialog.Builder(this.fragment.getActivity()).setMessage(R.string.delete_backup).setPositiveButton(R.string.yes, new ConfirmDeleteListener(this, tag)).setNegativeButton(R.string.cancel, new CancelDeleteListener(this)).create());
    }
}
