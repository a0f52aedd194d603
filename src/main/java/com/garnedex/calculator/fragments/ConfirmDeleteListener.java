/*
 * Handles the confirm button of the delete-backup dialog by deleting the tagged Drive file.
 * DeleteSuccessListener then drops it from the list, and DeleteFailureListener shows a toast.
 */
package com.garnedex.calculator.fragments;

import android.content.DialogInterface;

import com.google.android.gms.drive.Metadata;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;
    final Metadata metadata;

    ConfirmDeleteListener(DeleteClickListener deleteClickListener, Metadata metadata) {
        this.deleteListener = deleteClickListener;
        this.metadata = metadata;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // This skips the delete once the fragment is detached, because getDriveResourceClient
        // needs a non-null activity.
        if (this.deleteListener.fragment.getActivity() != null) {
            this.deleteListener.fragment.getDriveResourceClient().delete(this.metadata.getDriveId().asDriveResource()).addOnSuccessListener(new DeleteSuccessListener(this)).addOnFailureListener(new DeleteFailureListener(this));
        }
    }
}
