package app.ui.styles;

/**
 * Counts the fingerprint sessions started with a ready cipher; called each time one is about to
 * start.
 */
public final class FingerprintInit {

    private static int sessions;

    private FingerprintInit() {
    }

    public static synchronized void init() {
        sessions++;
    }

    public static synchronized int getSessions() {
        return sessions;
    }
}
