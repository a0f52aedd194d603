package auth;

/**
 * Implemented by a screen that starts a fingerprint check; FingerprintCallback reports the outcome.
 */
public interface AuthCallback {

    /** A registered fingerprint was recognised. */
    void onAuthSucceeded();

    /** The scan failed, was not recognised, or reported an error. */
    void onAuthFailed();
}
