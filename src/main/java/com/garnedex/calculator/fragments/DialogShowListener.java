/*
 * Holds everything the copy-location dialog needs, and wires its button once the dialog is
 * showing. CopyLocationClickListener and CopyFilesTask reach the adapter, folders, selection,
 * action mode and fragment through this object.
 */
package com.garnedex.calculator.fragments;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import app.folders.MemoryAdapter;
import androidx.appcompat.view.ActionMode;

import java.util.ArrayList;

class DialogShowListener implements DialogInterface.OnShowListener {
    final MemoryAdapter adapter;
    final AlertDialog dialog;
    final ArrayList folders;
    final FolderViewFragmentPhoto.FileAdapter.ContextMenuCallback menuCallback;
    final ActionMode actionMode;
    final ArrayList selectedFiles;
    final View view;

    DialogShowListener(FolderViewFragmentPhoto.FileAdapter.ContextMenuCallback contextMenuCallback, AlertDialog dialog, MemoryAdapter memoryAdapter, View view, ArrayList selectedFiles, ActionMode actionMode, ArrayList folders) {
        this.menuCallback = contextMenuCallback;
        this.dialog = dialog;
        this.adapter = memoryAdapter;
        this.view = view;
        this.selectedFiles = selectedFiles;
        this.actionMode = actionMode;
        this.folders = folders;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // getButton returns a button only after the dialog is shown. Setting the listener directly
        // on the button also stops AlertDialog's automatic dismiss, so the dialog stays open when
        // no location is selected.
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CopyLocationClickListener(this));
    }
}
