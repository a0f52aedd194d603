/*
 * Keeps one day label, fixed at construction, and returns it from getDateLabel, getDate and
 * getLabel, so the header shows the same text the list groups by.
 */
package phone;

/**
 * The header row that starts the calls of one day in the call log list.
 */
public class CallLogHeader implements ListItem {
    private final String dateLabel;

    public CallLogHeader(String dateLabel) {
        this.dateLabel = dateLabel;
    }

    @Override
    public String getDateLabel() {
        return dateLabel;
    }

    @Override
    public String getDate() {
        return dateLabel;
    }

    @Override
    public String getLabel() {
        return dateLabel;
    }
}
