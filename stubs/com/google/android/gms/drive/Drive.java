/*
 * Stand-in for com.google.android.gms.drive.Drive (Android Drive API): hands out clients over the
 * local Drive store of the given signed-in account (see LocalDriveStore).
 */
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }

    static LocalDriveStore storeFor(Context context, GoogleSignInAccount account) {
        if (account == null || account.getAccount() == null) {
            return null;
        }
        return LocalDriveStore.forAccount(context, account.getAccount().name);
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(storeFor(context, account));
    }

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient();
    }
}
