/*
 * Wires the Ok button once the unhide dialog is on screen. The player's current video file is
 * wrapped as a single pre-selected entry. That list, with this listener's references to the
 * activity, dialog, adapter, view and storage list, goes to an UnhideConfirmClickListener.
 */
package com.garnedex.calculator;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.folders.MemoryAdapter;

import com.garnedex.calculator.fragments.FolderViewFragmentPhoto;

import java.io.File;
import java.util.ArrayList;

class UnhideDialogShowListener implements DialogInterface.OnShowListener {
    final VideoPlayerActivity activity;
    final AlertDialog dialog;
    final MemoryAdapter adapter;
    final View dialogView;
    final ArrayList storageDirs;

    UnhideDialogShowListener(VideoPlayerActivity videoPlayerActivity, AlertDialog alertDialog, MemoryAdapter mem_adapter, View view, ArrayList arrayList) {
        this.activity = videoPlayerActivity;
        this.dialog = alertDialog;
        this.adapter = mem_adapter;
        this.dialogView = view;
        this.storageDirs = arrayList;
    }

    /**
     * The button is looked up here because AlertDialog creates its buttons only when it is shown.
     * Setting a listener directly on the button also replaces the dialog's default dismiss on
     * click.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The negative button is the one labelled "ok".
        View button = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        ArrayList files = new ArrayList();
        FolderViewFragmentPhoto.SelectableFile selectableFile = new FolderViewFragmentPhoto.SelectableFile(new File(this.activity.videoPath));
        // The list holds exactly this one file, marked selected, which matches the count of 1
        // shown in the dialog summary.
        selectableFile.setSelected(true);
        files.add(selectableFile);
        button.setOnClickListener(new UnhideConfirmClickListener(this, files));
    }
}
