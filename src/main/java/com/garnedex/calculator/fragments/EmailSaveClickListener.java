/*
 * Handles OK in the recipient-email dialog, reaching the settings fragment through the show
 * listener and then the option listener.
 */
package com.garnedex.calculator.fragments;

import android.graphics.Color;
import android.util.Patterns;
import android.view.View;

import app.util.AppUtils;

import com.garnedex.myapplication.R;

class EmailSaveClickListener implements View.OnClickListener {
    final EmailDialogShowListener showListener;

    EmailSaveClickListener(EmailDialogShowListener dialogListener) {
        this.showListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        String email = showListener.emailInput.getText().toString();
        // Only text that matches Android's EMAIL_ADDRESS pattern is saved under "remail" and shown
        // in emailr. Empty or malformed input sets an error on the field, and the dialog stays
        // open.
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            AppUtils.saveString(showListener.optionListener.settingFragment.getActivity(), "remail", showListener.emailInput.getText().toString());
            showListener.optionListener.settingFragment.emailr.setText(showListener.emailInput.getText().toString());
            showListener.optionListener.settingFragment.emailr.setTextColor(Color.parseColor("#00c853"));
            showListener.dialog.dismiss();
        } else {
            showListener.emailInput.setError(showListener.optionListener.settingFragment.getString(R.string.please_enter_a_valid));
        }
    }
}
