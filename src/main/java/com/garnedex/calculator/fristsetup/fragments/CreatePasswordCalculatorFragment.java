/*
 * Collects a digits-only password and its confirmation during first setup, then checks both when
 * asked. onCreateView binds the two fields and the error label, so checkPasswordIntegrity can only
 * run once the view exists. The host activity is cast to SetupInterface on attach and gets
 * performNext when the keyboard's Next key is used on the confirmation field.
 * checkPasswordIntegrity stops at the first failing rule, writes its message into the error label
 * and returns null; on success it returns the password text.
 */
package com.garnedex.calculator.fristsetup.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnedex.myapplication.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import setup.SetupInterface;

public class CreatePasswordCalculatorFragment extends Fragment {


    private EditText password;
    private EditText conformPassword;
    private TextView error;
    SetupInterface setupInterface;

    public String checkPasswordIntegrity() {
        Pattern pattern;
        Matcher matcher;

        // The pattern must match the whole text because matches() is used, so "12a4" fails and
        // "1234" passes. Empty input fails here too, so it gets the digits-only message, not the
        // length message.
        String PASSWORD_PATTERN = "^[0-9]+";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password.getText().toString());
        if (!matcher.matches()) {
            error.setText(getString(R.string.please_enter_only_number));
            return null;
        }

        // Lengths from 4 to 10 inclusive are allowed: "123" is rejected, "1234567890" passes and
        // 11 digits are rejected.
        if (password.getText().toString().length() < 4 || password.getText().toString().length() > 10) {
            error.setText(getString(R.string.password_length_msg));
            return null;
        }


        // Only the first field has its format and length checked; the confirmation just has to be
        // exactly the same string.
        if (!password.getText().toString().equals(conformPassword.getText().toString())) {
            error.setText(getString(R.string.passwrod_dont_match));
            return null;
        }

        // Clears any message left by an earlier failed check.
        error.setText("");
        return password.getText().toString();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement SetupInterface.
        setupInterface = (SetupInterface) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_password_calculator, null, false);
        password = (EditText) view.findViewById(R.id.password);
        conformPassword = (EditText) view.findViewById(R.id.cpassword);
        conformPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Next advances the setup, but returning true consumes every editor action,
                // so the keyboard's default handling never runs.
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    setupInterface.performNext();
                }
                return true;
            }
        });
        error = (TextView) view.findViewById(R.id.error);

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The older Activity callback sets the same field, so the host is reachable under either
        // attach path.
        setupInterface = (SetupInterface) activity;
    }
}
