package app.input;

/**
 * Per-activity input state of the vault screen; the activity drops it when it is destroyed.
 */
public class InputHelper {
}
