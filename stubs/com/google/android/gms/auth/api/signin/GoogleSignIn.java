// Stand-in for play-services-auth (com.google.android.gms.auth.api.signin.GoogleSignIn): signs in an account that the device's AccountManager holds and remembers it with its granted scopes; there is no Google server.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {

    static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final String PREFERENCES = "google_sign_in_stand_in";
    private static final String KEY_NAME = "account_name";
    private static final String KEY_TYPE = "account_type";
    private static final String KEY_SCOPES = "granted_scopes";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * The account signed in last, or null when none was or AccountManager no longer holds it.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = preferences(context);
        String name = preferences.getString(KEY_NAME, null);
        String type = preferences.getString(KEY_TYPE, null);
        if (name == null || type == null) {
            return null;
        }
        Account account = new Account(name, type);
        if (!isHeld(context, account)) {
            return null;
        }
        Set<Scope> scopes = new HashSet<Scope>();
        for (String uri : preferences.getStringSet(KEY_SCOPES, new HashSet<String>())) {
            scopes.add(new Scope(uri));
        }
        return new GoogleSignInAccount(account, scopes);
    }

    /**
     * The account to sign in: the one signed in last if still held, else the first Google
     * account, else the first account of any type; null when AccountManager holds none.
     */
    static Account chooseAccount(Context context, String[] allowedTypes) {
        GoogleSignInAccount last = getLastSignedInAccount(context);
        if (last != null && isAllowed(last.getAccount(), allowedTypes)) {
            return last.getAccount();
        }
        // Where the library shows an account picker, the first match in the order AccountManager
        // returns them is taken without asking.
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (GOOGLE_ACCOUNT_TYPE.equals(account.type) && isAllowed(account, allowedTypes)) {
                return account;
            }
        }
        for (Account account : accounts) {
            if (isAllowed(account, allowedTypes)) {
                return account;
            }
        }
        return null;
    }

    static boolean isHeld(Context context, Account account) {
        for (Account held : AccountManager.get(context).getAccounts()) {
            if (held.equals(account)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAllowed(Account account, String[] allowedTypes) {
        if (allowedTypes == null || allowedTypes.length == 0) {
            return true;
        }
        for (String type : allowedTypes) {
            if (type.equals(account.type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the account as signed in; the scopes it already had stay granted.
     */
    static GoogleSignInAccount signIn(Context context, Account account, Set<Scope> requestedScopes) {
        Set<String> uris = new HashSet<String>();
        GoogleSignInAccount last = getLastSignedInAccount(context);
        if (last != null && last.getAccount().equals(account)) {
            for (Scope scope : last.getGrantedScopes()) {
                uris.add(scope.getScopeUri());
            }
        }
        // Requested scopes are granted at once with no consent screen, unlike the library.
        for (Scope scope : requestedScopes) {
            uris.add(scope.getScopeUri());
        }
        preferences(context).edit()
                .putString(KEY_NAME, account.name)
                .putString(KEY_TYPE, account.type)
                .putStringSet(KEY_SCOPES, uris)
                .commit();
        return getLastSignedInAccount(context);
    }

    static void signOut(Context context) {
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        // The sign-in state lives in this app's SharedPreferences, not in the library's own
        // storage, so clearing app data signs out.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
