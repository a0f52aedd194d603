package com.garnedex.calculator.fragments;

import android.view.View;

import com.garnedex.myapplication.R;

import java.io.File;

/**
 * Validates the name typed in the new-folder dialog and creates the folder inside the fragment's
 * current folder. The dialog closes only when a new folder was made; an empty or existing name,
 * or a folder that cannot be made, leaves it open with an error.
 */
class CreateFolderClickListener implements View.OnClickListener
{
    final  FolderDialogShowListener dialogListener;

    CreateFolderClickListener(FolderDialogShowListener listener) {
        dialogListener = listener;
    }

    @Override
    public void onClick(View view)
    {
        if (!dialogListener.nameField.getText().toString().equals("")) {
            final File file = new File(dialogListener.fragment.fileContext, dialogListener.nameField.getText().toString());
            if (!file.exists()) {
                if (file.mkdir()) {
                    dialogListener.fragment.reBuildList();
                    dialogListener.dialog.dismiss();
                } else {
                    dialogListener.nameField.setError(dialogListener.fragment.getString(R.string.error_saving));
                }
            } else {
                dialogListener.nameField.setError(dialogListener.fragment.getString(R.string.folder_already_exists));
            }
        } else {
            dialogListener.nameField.setError(dialogListener.fragment.getString(R.string.enter_a_name));
        }
    }
}
