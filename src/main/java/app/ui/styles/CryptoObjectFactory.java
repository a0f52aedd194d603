package app.ui.styles;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;

import javax.crypto.Cipher;

/**
 * Wraps an initialised cipher for FingerprintManager.authenticate (API 23 and up).
 */
@TargetApi(23)
public final class CryptoObjectFactory {

    private CryptoObjectFactory() {
    }

    public static FingerprintManager.CryptoObject create(Cipher cipher) {
        return new FingerprintManager.CryptoObject(cipher);
    }
}
