/*
 * Collects a recovery email address, either typed in or picked from the device's Google accounts.
 * Tapping the choose label launches the AccountPicker under REQUEST_CODE, and onActivityResult
 * copies the chosen account name into the field. saveEmail runs checkAndValidateEmail and stores
 * the text under the "remail" key through AppUtils only when it is valid. Otherwise it marks the
 * field with an error. The Next key on the field calls performNext on the host, which was cast to
 * SetupInterface on attach.
 */
package com.garnedex.calculator.fristsetup.fragments;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.google.android.gms.common.AccountPicker;
import com.garnedex.myapplication.R;

import setup.SetupInterface;

public class EmailAddressFragment extends Fragment {
    /**
     * Lets onActivityResult tell this picker's result apart from other results delivered to the
     * fragment.
     */
    private static final int REQUEST_CODE = 1232;
    EditText editText;
    TextView choose;
    private SetupInterface setupInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.email_address_layout, null, false);
        editText = (EditText) view.findViewById(R.id.email);
        choose = (TextView) view.findViewById(R.id.choose);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_NEXT){
                    setupInterface.performNext();
                }
                return true;
            }
        });
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "com.google" accounts are offered, and the true argument makes the picker
                // prompt even when a single account exists.
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                // Launching only when some activity resolves the intent avoids
                // ActivityNotFoundException on devices without the picker; otherwise a toast is
                // shown.
                if (v.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Toast.makeText(getActivity(), R.string.account_selection_not, Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;
    }

    public boolean checkAndValidateEmail() {
        String email = editText.getText().toString();
        return (!TextUtils.isEmpty(email)) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, so data is read only after a
        // successful pick.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                editText.setText(accountName);
                // Puts the cursor at the end of the filled-in name.
                editText.setSelection(accountName.length());
            }

        }
    }

    /**
     * Returns whether the text was valid, so the caller can stay on this step when it returns
     * false. Nothing is stored in that case.
     */
    public boolean saveEmail() {
        boolean validEmail = checkAndValidateEmail();
        if (validEmail) {
            AppUtils.saveString(getActivity(), "remail", editText.getText().toString());
        } else {
            // Uses getActivity(), so this must run while the fragment is attached.
            editText.setError(getActivity().getString(R.string.vaild_email_address));
        }
        return validEmail;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setupInterface = (SetupInterface) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setupInterface = (SetupInterface) activity;
    }
}
