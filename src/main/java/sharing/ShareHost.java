/*
 * Only the three abstract methods need implementing; the two defaults forward to them.
 */
package sharing;

import java.util.ArrayList;

/**
 * The activity that receives another app's share. It hands the shared content to the folder
 * page and shows the outcome. getSelectedFiles and getSharedUris name the same list, and
 * showToast and showResultAndFinish the same result message; a host implements one of each pair.
 */
public interface ShareHost {

    /** The shared text of a plain-text share, or null when files were shared. */
    String getSharedText();

    /** The content Uris shared, empty for a plain-text share. */
    ArrayList getSharedUris();

    /** Shows the result message and closes the share window. May be called from any thread. */
    void showResultAndFinish(String message);

    /**
     * Forwards to getSharedUris, so both return whatever list that method returns.
     */
    default ArrayList getSelectedFiles() {
        return getSharedUris();
    }

    /**
     * Forwards to showResultAndFinish, so a toast through this method also closes the share
     * window.
     */
    default void showToast(String message) {
        showResultAndFinish(message);
    }
}
