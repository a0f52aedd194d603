/*
 * Attaches CreateFolderClickListener to the new-folder dialog's OK button once the dialog is
 * shown, because AlertDialog buttons exist only after show. The dialog itself is closed only by
 * that listener, so invalid names keep it open.
 */
package com.garnedex.calculator.fragments;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class FolderDialogShowListener implements DialogInterface.OnShowListener
{
    final PhotoLockerFragment fragment;
    final AlertDialog dialog;
    final EditText nameField;

    FolderDialogShowListener(PhotoLockerFragment fragment, AlertDialog dialog, EditText nameField) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.nameField = nameField;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        Button button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new CreateFolderClickListener(FolderDialogShowListener.this));
    }
}
