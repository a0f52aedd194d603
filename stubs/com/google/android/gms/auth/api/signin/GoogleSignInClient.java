// Stand-in for play-services-auth (com.google.android.gms.auth.api.signin.GoogleSignInClient): the sign-in screen signs in an account the device's AccountManager holds; silent sign-in gives back only the account signed in there and not signed out since, and fails with SIGN_IN_REQUIRED otherwise.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(context);
        if (last == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(GoogleSignIn.signIn(context, last.getAccount(), options.requestedScopes()));
    }

    /**
     * Opens the sign-in screen stand-in, which signs in a held account and answers RESULT_OK, or
     * answers RESULT_CANCELED when there is none.
     */
    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<String>();
        for (Scope scope : options.requestedScopes()) {
            scopes.add(scope.getScopeUri());
        }
        Intent intent = new Intent(context, SignInHubActivity.class);
        intent.putExtra(SignInHubActivity.EXTRA_SIGN_IN, true);
        intent.putStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES, scopes);
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut(context);
        return Tasks.forResult(null);
    }
}
