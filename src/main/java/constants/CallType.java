/*
 * Gives the call log's incoming, outgoing and missed type codes names here; the class only holds
 * constants and cannot be created.
 */
package constants;

import android.provider.CallLog;

/**
 * Call types as the phone's call log writes them.
 */
public final class CallType {
    public static final int INCOMING = CallLog.Calls.INCOMING_TYPE;
    public static final int OUTGOING = CallLog.Calls.OUTGOING_TYPE;
    public static final int MISSED = CallLog.Calls.MISSED_TYPE;

    private CallType() {
    }
}
