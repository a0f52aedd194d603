/*
 * Stand-in for com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
 * (google-api-client-android): marks each request with the selected account, which the local
 * Drive transport (AndroidHttp.newCompatibleTransport()) reads to pick that account's store.
 * Requests without a selected account carry no authorization and are refused.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.drive.LocalDriveStore;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

/**
 * Tags each request's Authorization header with the selected account's name and ignores the
 * scopes, where the library's credential fetches an OAuth access token.
 */
public class GoogleAccountCredential implements HttpRequestInitializer {
    private Account selectedAccount;

    private GoogleAccountCredential(Context context) {
        LocalDriveStore.baseDir(context);
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context);
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        this.selectedAccount = account;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        if (selectedAccount != null) {
            request.getHeaders().setAuthorization("Bearer local:" + selectedAccount.name);
        }
    }
}
