/*
 * Opens the dialog that sets or changes the recipient email on the settings screen. Each tap
 * inflates a fresh layout and picks the title from the current text of
 * settingFragment.emailOption. It builds an AlertDialog whose OK and Cancel have no listeners of
 * their own, then hands it to an EmailDialogShowListener that wires both buttons once the dialog
 * is shown.
 */
package com.garnedex.calculator.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;

import com.garnedex.myapplication.R;

class EmailOptionClickListener implements View.OnClickListener {
    SettingFragment settingFragment;

    EmailOptionClickListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onClick(View v) {
        View content = LayoutInflater.from(settingFragment.getActivity()).inflate(R.layout.new_folder_layout, null, false);
        final EditText emailInput = (EditText) content.findViewById(R.id.folder_name);
        TextView title = (TextView) content.findViewById(R.id.title_dialog);
        // The label reads as R.string.set only while no "remail" value is stored, so in that case
        // the field stays empty; otherwise the stored address is prefilled for editing.
        if (settingFragment.emailOption.getText().toString().equals(settingFragment.getString(R.string.set))) {
            title.setText(R.string.set_re_email);
        } else {
            title.setText(R.string.chnage_rec_email);
            emailInput.setText(AppUtils.getStringPref(settingFragment.getActivity(), "remail", ""));
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(settingFragment.getActivity())
                .setView(content)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        alertDialog.setOnShowListener(new EmailDialogShowListener(this, alertDialog, emailInput));
        settingFragment.dailogSafeInterface.showDialog(alertDialog);
    }
}
