/*
 * Plain serializable holder of one hidden conversation with no logic beyond its accessors. Several
 * values have two names that share one field: getName and getContactName, getDate/setDate and the
 * last-message time, setRead and setLastMessageRead. Contact and number ids are kept as text,
 * while id and threadId are ints.
 */
package phone;

import java.io.Serializable;

/**
 * A hidden SMS conversation: the store's row id, the contact and number it belongs to (their
 * row ids as text), the contact's name and a summary of its last message. threadId is the
 * phone's own thread id of the conversation it was taken from.
 */
public class MessageThread implements Serializable {
    /**
     * Fixed so serialized threads can still be read after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String contactId;
    private String numberId;
    private String contactName;
    private String lastMessage;
    private long lastMessageTime;
    /**
     * An int flag set by callers; only setRead and setLastMessageRead change it, and it starts at
     * 0.
     */
    private int lastMessageRead;
    private int threadId;
    /**
     * Starts at -1 so a thread whose SIM was never set reads as unknown rather than as a real
     * subscription.
     */
    private int subId = -1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getName() {
        return contactName;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    /** The time of the last message, the same value as getLastMessageTime. */
    public long getDate() {
        return lastMessageTime;
    }

    /**
     * Writes lastMessageTime, the same field setLastMessageTime writes.
     */
    public void setDate(long date) {
        this.lastMessageTime = date;
    }

    public int getLastMessageRead() {
        return lastMessageRead;
    }

    public void setLastMessageRead(int lastMessageRead) {
        this.lastMessageRead = lastMessageRead;
    }

    public void setRead(int read) {
        this.lastMessageRead = read;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    /** The SIM subscription the conversation uses, -1 when unknown. */
    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }
}
