/*
 * Lets the user type a recovery email or fill it from a Google account picker, and saves it when
 * it is valid. Choose launches the picker only if some activity can handle it, and
 * onActivityResult writes the picked account name into the field. saveEmail, called by the setup
 * screen's Next button, validates the text, stores it under "remail" and returns whether it
 * passed.
 */
package com.garnedex.calculator.fragments;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.garnedex.calculator.utils.PreferenceHelper;
import com.garnedex.myapplication.R;

public class EmailAddressFragment extends Fragment {
    /**
     * Lets onActivityResult recognise the result of the picker started by Choose.
     */
    private final static int REQUEST_CODE = 1232;
    TextView choose;
    EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vg = inflater.inflate(R.layout.email_address_layout, null, false);
        editText = (EditText) vg.findViewById(R.id.email);
        choose = (TextView) vg.findViewById(R.id.choose);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] accountTypes1 = new String[]{"com.google"};
                // The picker is limited to "com.google" accounts. Checking for a resolving
                // activity first avoids launching an intent nothing can handle; in that case a
                // toast is shown instead.
                Intent intent1 = AccountPicker.newChooseAccountIntent(null, null, accountTypes1, true, null, null, null, null);
                if (v.getContext().getPackageManager().queryIntentActivities(intent1, 0).size() > 0) {
                    startActivityForResult(intent1, REQUEST_CODE);
                } else {
                    Toast.makeText(getActivity(), R.string.account_selection_not, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return vg;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored. A picked name replaces the field
        // text and the cursor moves to its end.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                editText.setText(accountName);
                editText.setSelection(accountName.length());
            }

        }
    }

    /**
     * Stores the address only when it is valid; otherwise it sets an error on the field. The
     * return value decides whether setup advances.
     */
    public boolean saveEmail() {
        boolean isVaildEmailAddress = checkAndValidateEmail();

        if (isVaildEmailAddress) {
            PreferenceHelper.putString(getActivity(), "remail", editText.getText().toString());
        } else {
            editText.setError(getActivity().getString(R.string.vaild_email_address));
        }
        return isVaildEmailAddress;
    }

    public boolean checkAndValidateEmail() {
        String email = editText.getText().toString();
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
