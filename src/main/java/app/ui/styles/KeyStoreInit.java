package app.ui.styles;

import java.security.Provider;
import java.security.Security;

/**
 * Checks once, before a fingerprint key is generated, that the Android key store provider is
 * installed, so a device without it is known before keys are asked of it.
 */
public final class KeyStoreInit {

    private static boolean available;

    private KeyStoreInit() {
    }

    public static synchronized void init() {
        Provider provider = Security.getProvider("AndroidKeyStore");
        available = provider != null;
    }

    public static boolean isAvailable() {
        return available;
    }
}
