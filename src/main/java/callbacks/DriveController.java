/*
 * Gives the backup screens control over the Drive sign-in that the host activity holds, so they
 * never keep the account themselves.
 */
package callbacks;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Implemented by the activity that keeps the Google Drive sign-in, for the backup screens.
 */
public interface DriveController {

    /** Starts the sign-in flow unless an account is already connected. */
    void startSignIn();

    /**
     * Ends the Drive session held by the host.
     */
    void signOut();

    /**
     * True while a Drive account is signed in.
     */
    boolean isConnected();

    /** The signed-in account, or null when none is. */
    GoogleSignInAccount getSignedInAccount();

    /** The e-mail of the signed-in account, or a "not connected" text. */
    String getAccountEmail();
}
