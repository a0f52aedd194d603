/*
 * Attaches the save and cancel handlers to the recipient-email dialog's buttons once the dialog is
 * shown. Setting View click listeners on those buttons replaces the dialog's own button handling,
 * so OK no longer closes the dialog by itself and the save handler decides when to dismiss.
 */
package com.garnedex.calculator.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class EmailDialogShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;
    final EditText emailInput;
    final EmailOptionClickListener optionListener;

    EmailDialogShowListener(EmailOptionClickListener optionListener, AlertDialog dialog, EditText emailInput) {
        this.optionListener = optionListener;
        this.dialog = dialog;
        this.emailInput = emailInput;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new EmailSaveClickListener(this));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new EmailCancelClickListener(this));
    }
}
