/*
 * Runs one fingerprint authentication through the platform FingerprintManager and reports the
 * outcome to the context. The constructor casts the context to AuthCallback and throws
 * ClassCastException if it does not implement it. startAuthentication makes a new cancellation
 * signal for each attempt, and cancel stops the current one. Every callback goes through
 * notifyResult, where success calls onAuthSucceeded and errors, failed matches and help events all
 * call onAuthFailed.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;

import auth.AuthCallback;

public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

    CancellationSignal cancellationSignal;
    private Context context ;
    private AuthCallback listener;

    public FingerprintCallback(Context context) {
        this.context = context;
        this.listener = (AuthCallback) context;
    }

    /**
     * Does nothing if no authentication has been started yet.
     */
    public void cancel(){
        if (cancellationSignal != null)
        cancellationSignal.cancel();
    }

    public void startAuthentication(FingerprintManager fingerprintManager,
                                    FingerprintManager.CryptoObject cryptoObject) {


        cancellationSignal = new CancellationSignal();

        // Without the USE_FINGERPRINT permission it returns silently, and the listener hears
        // nothing.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {

            return;
        }

        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }


    /**
     * The message text built by each caller is not used; only the success flag picks the listener
     * method.
     */
    public void notifyResult(String result, Boolean success){
        if (success){
            listener.onAuthSucceeded();
        } else {
            listener.onAuthFailed();


        }
    }


    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        notifyResult("Fingerprint Authentication error\n" + errString, false);
    }

    @Override
    public void onAuthenticationFailed() {
        notifyResult("Fingerprint Authentication failed.", false);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Help events, sent while the scan is still running, are also reported as failures.
        notifyResult("Fingerprint Authentication help\n" + helpString, false);
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {

        notifyResult("Fingerprint Authentication succeeded.", true);

    }
}
