/*
 * Both calls and day headers implement this, so the call log list can hold either kind.
 */
package phone;

import model.CallLogItem;

/**
 * An item of the call log list: a call or the header of a day. getDateLabel is the day it
 * belongs to, e.g. "05 Mar 2021".
 */
public interface ListItem extends CallLogItem {
    String getDateLabel();

    /** The same day label as getDateLabel. */
    String getDate();
}
