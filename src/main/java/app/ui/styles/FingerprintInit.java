package app.ui.styles;

/**
 * Called each time a fingerprint session is about to start with a ready cipher; nothing needs
 * preparing for it.
 */
public final class FingerprintInit {

    private FingerprintInit() {
    }

    public static void init() {
    }
}
