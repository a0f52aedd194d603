/*
 * Closes the recipient-email dialog when its negative button is tapped, by dismissing the dialog
 * kept in the show listener that created this listener.
 */
package com.garnedex.calculator.fragments;

import android.view.View;

class EmailCancelClickListener implements View.OnClickListener {
    final EmailDialogShowListener showListener;

    EmailCancelClickListener(EmailDialogShowListener dialogListener) {
        this.showListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        showListener.dialog.dismiss();
    }
}
