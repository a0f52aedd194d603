/*
 * Holds one call's fields and exposes most of them under two or more names, so it fits both the
 * list item interfaces and other callers. Number, name, type, time of the call, day label and
 * contact id each sit in a single field that every alias reads or writes. The day label answers
 * getDate, getDateLabel and getLabel alike, so a call and its day's header show the same label.
 */
package phone;

import java.io.Serializable;

/**
 * One call of a hidden contact: number, cached name, type (CallType), time of the call in
 * milliseconds, its day label and shown time, duration in seconds and the owning contact's id.
 */
public class CallLog2 implements ListItem, Serializable {
    private static final long serialVersionUID = 1L;

    private String number;
    private String name;
    private int callType;
    private long timestamp;
    private String callDate;
    private String time;
    private long duration;
    private int contactId;
    private int callCount;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Reads the same field as getNumber; setNumber and setCallNumber also write that one field.
     */
    public String getCallNumber() {
        return number;
    }

    public void setCallNumber(String number) {
        this.number = number;
    }

    public String getCallName() {
        return name;
    }

    public void setCallName(String name) {
        this.name = name;
    }

    /**
     * Writes the same field as setTime, read back by getTime.
     */
    public void setCallTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * Same value as getCallType; setType and setCallType write the one field.
     */
    public int getType() {
        return callType;
    }

    public void setType(int type) {
        this.callType = type;
    }

    /**
     * Milliseconds of the call; setDate is its only setter.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /** The time of the call in milliseconds, the same value as getTimestamp. */
    public long getDateLong() {
        return timestamp;
    }

    /** Sets the time of the call in milliseconds. */
    public void setDate(long date) {
        this.timestamp = date;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    /** The day label of the call, the same value as getCallDate. */
    @Override
    public String getDate() {
        return callDate;
    }

    @Override
    public String getDateLabel() {
        return callDate;
    }

    @Override
    public String getLabel() {
        // As a list row, a call's text is its day label, not the caller's name or number.
        return callDate;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    /** The owning contact's id, the same value as getContactId. */
    public int getSubId() {
        return contactId;
    }

    /**
     * Writes contactId, so setSubId and setContactId change the same value.
     */
    public void setSubId(int subId) {
        this.contactId = subId;
    }

    public int getCallCount() {
        return callCount;
    }
}
