/*
 * PIN change form. onCreateView binds the two inputs and the error line. The host then calls
 * validateInput, which checks the rules in order and writes the first failure's message into the
 * error line; on success it clears the line, saves the PIN under passwordKey and shows a toast.
 * The fields stay null until the view is created, so validateInput only works after onCreateView.
 */
package com.garnedex.calculator.fragments.innerfrahments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AppConstants;
import app.util.AppUtils;

import com.garnedex.myapplication.R;

import java.util.regex.Pattern;

/**
 * Form for a new calculator PIN, typed twice. The host's button calls validateInput, which stores
 * the PIN when it is valid.
 */
public class FragmentChangePassword extends Fragment {

    private EditText password;
    private EditText confirmPassword;
    private TextView error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        password = (EditText) view.findViewById(R.id.new_password);
        confirmPassword = (EditText) view.findViewById(R.id.confirm_new_password);
        error = (TextView) view.findViewById(R.id.change_password_error);
        return view;
    }

    /**
     * Same rules as the setup wizard: digits only, 4 to 10 of them, both entries equal. The first
     * failing rule is shown and false returned; otherwise the PIN is saved and true returned.
     */
    public boolean validateInput() {
        String pin = password.getText().toString();
        // matches() needs the whole string to be ASCII digits, so "12a4" fails here. Empty input
        // fails here too, so it shows the digits-only message rather than the length one.
        if (!Pattern.compile("^[0-9]+").matcher(pin).matches()) {
            error.setText(R.string.please_enter_only_number);
            return false;
        }
        // "123" fails here, and so does any input of 11 or more digits.
        if (pin.length() < 4 || pin.length() > 10) {
            error.setText(R.string.password_length_msg);
            return false;
        }
        // The confirmation is compared only after the PIN itself passes; for example, "12345" with
        // "12354" shows the mismatch message.
        if (!pin.equals(confirmPassword.getText().toString())) {
            error.setText(R.string.passwrod_dont_match);
            return false;
        }
        error.setText("");
        // Saved under passwordKey only after all three checks pass.
        AppUtils.saveString(getActivity(), AppConstants.passwordKey, pin);
        Toast.makeText(getActivity(), R.string.password_set_sucess, Toast.LENGTH_SHORT).show();
        return true;
    }
}
