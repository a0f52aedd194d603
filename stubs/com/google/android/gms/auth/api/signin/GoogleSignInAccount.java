// Stand-in for play-services-auth (com.google.android.gms.auth.api.signin.GoogleSignInAccount): an account of the device's AccountManager with the scopes granted to it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final Account account;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(Account account, Set<Scope> grantedScopes) {
        this.account = account;
        this.grantedScopes = Collections.unmodifiableSet(new HashSet<Scope>(grantedScopes));
    }

    public Account getAccount() {
        return account;
    }

    public String getEmail() {
        return account.name;
    }

    /**
     * AccountManager holds no person's name, so the account name stands for it.
     */
    public String getDisplayName() {
        return account.name;
    }

    /**
     * There is no profile picture on this machine.
     */
    public Uri getPhotoUrl() {
        return null;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
