// Stand-in for the Google sign-in and account chooser screens of Play services: picks an account the device's AccountManager holds (the given one, else the one signed in last, else the first Google account) without showing anything, and answers RESULT_CANCELED when there is none.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SignInHubActivity extends Activity {

    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
    public static final String EXTRA_SIGN_IN = "stand_in.sign_in";
    public static final String EXTRA_SCOPES = "stand_in.scopes";
    public static final String EXTRA_ACCOUNT_TYPES = "stand_in.account_types";
    public static final String EXTRA_SELECTED_ACCOUNT = "stand_in.selected_account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String[] types = request.getStringArrayExtra(EXTRA_ACCOUNT_TYPES);
        Account account = request.getParcelableExtra(EXTRA_SELECTED_ACCOUNT);
        if (account == null || !GoogleSignIn.isHeld(this, account)) {
            account = GoogleSignIn.chooseAccount(this, types);
        }
        if (account == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (request.getBooleanExtra(EXTRA_SIGN_IN, false)) {
            Set<Scope> scopes = new HashSet<Scope>();
            ArrayList<String> uris = request.getStringArrayListExtra(EXTRA_SCOPES);
            if (uris != null) {
                for (String uri : uris) {
                    scopes.add(new Scope(uri));
                }
            }
            GoogleSignIn.signIn(this, account, scopes);
        }
        Intent result = new Intent();
        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        setResult(RESULT_OK, result);
        finish();
    }
}
