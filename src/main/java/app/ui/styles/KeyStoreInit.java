package app.ui.styles;

/**
 * Called before a fingerprint key is generated; the Android key store needs no preparing for it.
 */
public final class KeyStoreInit {

    private KeyStoreInit() {
    }

    public static void init() {
    }
}
