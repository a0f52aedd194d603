package app.data;

import java.util.ArrayList;
import java.util.Collection;

import contact.Contact;
import contact.PhoneNumber;
import messaging.SmsMessage;
import note.Note;
import phone.CallLog2;
import phone.MessageThread;

/**
 * What the vault's screens keep in a store: notes, hidden contacts, their SMS threads and
 * messages, and their call log. AppDatabase is the real vault's store, DataStoreHelper the decoy
 * vault's.
 */
public interface SyncStore {

    /** Updates a stored note (one with a row id). */
    void updateNote(Note note);

    /** Inserts a note as a new row. */
    void addNote(Note note);

    /** Removes a stored note; true when a row was removed. */
    boolean deleteNote(Note note);

    /** Every stored note. */
    ArrayList<Note> getNotes();

    /** Stores a message of a thread for this contact and number. */
    void addMessage(SmsMessage message, String contactId, String numberId);

    /** Deletes a thread with its messages. */
    void deleteThread(MessageThread thread);

    /** The thread of this contact and number, created when there is none. */
    MessageThread getOrCreateThread(Contact contact, PhoneNumber number);

    /** Every thread, the latest first. */
    Collection<MessageThread> getThreads();

    /** Writes the thread's last-message summary back. */
    void updateThread(MessageThread thread);

    /** Stores the contacts with their numbers, emails, IMs and addresses. */
    void saveContacts(ArrayList<Contact> contacts);

    /** Removes the contacts with their numbers, emails, IMs and addresses. */
    void deleteContacts(ArrayList<Contact> contacts);

    /** Every stored contact. */
    ArrayList<Contact> getContacts();

    /** Stores a call with the given call type. */
    void addCallLog(CallLog2 call, int type);

    /** The call log, newest first, with a header before each day. */
    Collection getCallLogs();

    /** Closes the store's database. */
    void close();
}
