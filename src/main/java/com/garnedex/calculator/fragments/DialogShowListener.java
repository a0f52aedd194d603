package com.garnedex.calculator.fragments;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import app.folders.MemoryAdapter;
import androidx.appcompat.view.ActionMode;

import java.util.ArrayList;

/**
 * Wires the copy action once the dialog is shown, because AlertDialog buttons do not exist before
 * show().
 */
class DialogShowListener implements DialogInterface.OnShowListener {
    final MemoryAdapter adapter;
    final AlertDialog dialog;
    final ArrayList folders;
    final FolderViewFragmentPhoto.FileAdapter.ContextMenuCallback menuCallback;
    final ActionMode actionMode;
    final ArrayList selectedFiles;
    final View view;

    /**
     * list holds the selected files and arrayList holds the folders. The parameter order differs
     * from the field order.
     */
    DialogShowListener(FolderViewFragmentPhoto.FileAdapter.ContextMenuCallback contextMenuCallback, AlertDialog dialog, MemoryAdapter memoryAdapter, View view, ArrayList list, ActionMode actionMode, ArrayList arrayList) {
        this.menuCallback = contextMenuCallback;
        this.dialog = dialog;
        this.adapter = memoryAdapter;
        this.view = view;
        this.selectedFiles = list;
        this.actionMode = actionMode;
        this.folders = arrayList;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CopyLocationClickListener(this));
    }
}
