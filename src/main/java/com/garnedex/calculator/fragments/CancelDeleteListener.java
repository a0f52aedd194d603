/*
 * Confirms nothing on the delete-backup dialog's cancel button: its click handler does nothing, so
 * the backup stays in place.
 */
package com.garnedex.calculator.fragments;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {

    final DeleteClickListener deleteListener;

    CancelDeleteListener(DeleteClickListener deleteClickListener) {
        this.deleteListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
