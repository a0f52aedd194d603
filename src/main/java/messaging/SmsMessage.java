/*
 * Serializable holder for one stored SMS and the place it is filed under. Several accessor pairs
 * share one field: getSmsId and getThreadId both read the conversation id, and getMessage, getMsg
 * and getBody all read the text. Whichever setter ran last decides the value.
 */
package messaging;

import java.io.Serializable;

/**
 * One SMS of a hidden conversation. smsId is the row id of the conversation (thread) in the
 * store; type follows the phone's SMS types (1 received, 2 sent, 4 outbox); status the phone's
 * status code; date is in milliseconds.
 */
public class SmsMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * Links the message to its conversation; setThreadId writes this same field.
     */
    private int smsId;
    private String message;
    private String address;
    private String simSlot;
    private int status;
    private long date;
    private int type;
    private boolean read;
    /**
     * Starts at -1 until setSubId is called, unlike the other fields, which start at 0, null or
     * false.
     */
    private int subId = -1;
    /** The row ids of the contact and number the stored message is filed under, as text. */
    private String contactId;
    private String numberId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSmsId() {
        return smsId;
    }

    public void setSmsId(int smsId) {
        this.smsId = smsId;
    }

    /** The conversation the message belongs to, the same value as getSmsId. */
    public int getThreadId() {
        return smsId;
    }

    /**
     * Writes smsId, so getSmsId changes as well.
     */
    public void setThreadId(int threadId) {
        this.smsId = threadId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The text of the message, the same value as getMessage. */
    public String getMsg() {
        return message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }

    /**
     * A third name for the message text; setBody overwrites whatever setMessage or setMsg wrote.
     */
    public String getBody() {
        return message;
    }

    public void setBody(String body) {
        this.message = body;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSimSlot() {
        return simSlot;
    }

    public void setSimSlot(String simSlot) {
        this.simSlot = simSlot;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /** Takes the read flag as the provider writes it: "1" read, anything else unread. */
    public void setRead(String read) {
        // The text form also accepts "true" in any case. Null and anything else, such as "0" or
        // "yes", give false.
        this.read = "1".equals(read) || "true".equalsIgnoreCase(read);
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getNumberId() {
        return numberId;
    }

    public void setNumberId(String numberId) {
        this.numberId = numberId;
    }
}
