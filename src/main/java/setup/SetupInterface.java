/*
 * One callback through which a wizard page can advance the wizard itself.
 */
package setup;

/**
 * Implemented by the first-run wizard so its pages can ask it to validate the current page and
 * move on, as the Next button does.
 */
public interface SetupInterface {

    void performNext();
}
