// Stand-in for play-services-basement (com.google.android.gms.common.AccountPicker): the chooser intent goes to the sign-in stand-in (com.google.android.gms.auth.api.signin.SignInHubActivity), which answers with an account the device's AccountManager holds.
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.SignInHubActivity;

import java.util.ArrayList;

public final class AccountPicker {

    private AccountPicker() {
    }

    /**
     * Unlike Play services, only account types and the selected account are used; the
     * allowed-account list, prompt flag and add-account arguments are ignored.
     */
    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
                                                String[] allowableAccountTypes, boolean alwaysPromptForAccount,
                                                String descriptionOverrideText, String addAccountAuthTokenType,
                                                String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        Intent intent = new Intent(SignInHubActivity.ACTION_CHOOSE_ACCOUNT);
        intent.putExtra(SignInHubActivity.EXTRA_ACCOUNT_TYPES, allowableAccountTypes);
        if (selectedAccount != null) {
            intent.putExtra(SignInHubActivity.EXTRA_SELECTED_ACCOUNT, selectedAccount);
        }
        return intent;
    }
}
