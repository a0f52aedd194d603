package app.ui.styles;

import android.annotation.TargetApi;
import android.security.keystore.KeyGenParameterSpec;

/**
 * Starts the key generation spec for a key store alias and its purposes (API 23 and up).
 */
@TargetApi(23)
public final class KeyGenSpecFactory {

    private KeyGenSpecFactory() {
    }

    public static KeyGenParameterSpec.Builder create(String alias, int purposes) {
        return new KeyGenParameterSpec.Builder(alias, purposes);
    }
}
