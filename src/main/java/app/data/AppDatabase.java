/*
 * Persists notes, contacts, SMS threads with their messages, and call logs in one SQLite database
 * built on SQLiteOpenHelper. A contact is one row in contacts plus child rows in address, ims,
 * number and emails, all linked back by contactId; readers rebuild it by running one query per
 * child table for each contact row. Messages belong to a thread row in sms through sms_id, and the
 * thread row keeps the last message, its time and its read flag. On a version change, onUpgrade
 * copies notes and contacts into the static lists, drops every table, recreates the schema and
 * writes the copies back, so the other tables start empty. Overloads that take an SQLiteDatabase
 * reuse the handle they are given, which lets the upgrade path read without reopening the helper.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import contact.Address;
import contact.Contact;
import contact.ContactEmail;
import contact.ContactIm;
import contact.PhoneNumber;

import note.Note;

import phone.CallLog2;
import phone.CallLogHeader;
import phone.ListItem;
import phone.MessageThread;
import messaging.SmsMessage;

public class AppDatabase extends SQLiteOpenHelper implements SyncStore
{
  /**
   * Static, so it is shared by every instance. migrateNotes fills it during an upgrade, and
   * insertCachedNotes empties it into the new table and then sets it to null.
   */
  private static ArrayList<Note> notes = new ArrayList<Note>();
  /**
   * Static cache shared by every instance. loadContactCache fills it before the tables are dropped
   * and insertCachedContacts replays it; nothing in this class clears it afterwards.
   */
  private static ArrayList<Contact> contacts = new ArrayList<Contact>();
  private static ArrayList pendingNotes = new ArrayList();
  private static ArrayList pendingContacts = new ArrayList();
  private static ArrayList pendingMessages = new ArrayList();

  public AppDatabase(Context context)
  {
    // The database is named "my_data" at schema version 29. Raising the version runs onUpgrade,
    // which rebuilds every table and keeps only notes and contacts.
    super(context, "my_data", null, 29);
  }

  /**
   * Copies each row of the old notes table into a new Note, leaving out its id so the reinserted
   * row gets a fresh one. The message is wrapped in a paragraph tag, so "hello" becomes
   * "<p>hello</p>". If the table is missing, the cache is left as it was.
   */
  private void migrateNotes(SQLiteDatabase db)
  {
    if (tableExists("notes", db))
    {
      ArrayList<Note> localArrayList = new ArrayList<Note>();
      Cursor cur = db.rawQuery("select * from notes", null);

      // An empty table skips the loop, but the cache is still cleared below, so it ends up empty.
      if (cur.moveToFirst())
        do
        {
          Note localNote = new Note();
          localNote.setTextColor(cur.getString(cur.getColumnIndex("textColor")));
          localNote.setMessage("<p>" + cur.getString(cur.getColumnIndex("msg")) + "</p>");
          localNote.setTitle(cur.getString(cur.getColumnIndex("title")));
          localNote.setDate(cur.getString(cur.getColumnIndex("date")));
          localNote.setFont(cur.getString(cur.getColumnIndex("font")));
          localNote.setBackground(cur.getString(cur.getColumnIndex("background")));
          localArrayList.add(localNote);
        }
        while (cur.moveToNext());
      notes.clear();
      notes.addAll(localArrayList);
    }
  }

  /**
   * Keeps one PhoneNumber per distinct getNumber() string and refills the list it was given, which
   * it also returns. The result follows HashMap key order, not input order. Numbers are compared
   * before any formatting is stripped, so "555-1234" and "5551234" both stay. For example, [A
   * "123", B "456", C "123"] keeps A and B and drops C.
   */
  private ArrayList removeDuplicateNumbers(ArrayList<PhoneNumber> numbers)
  {
    HashMap<String, PhoneNumber> numberMap = new HashMap<String, PhoneNumber>();
    Iterator<PhoneNumber> phoneNumberIterator = numbers.iterator();
    while (phoneNumberIterator.hasNext())
    {
      PhoneNumber number = phoneNumberIterator.next();
      // Checking before put keeps the first occurrence; a plain put would let a later duplicate
      // replace it.
      if (numberMap.containsKey(number.getNumber())) continue;
      numberMap.put(number.getNumber(), number);
    }

    // The list is cleared and refilled in place, so the caller's list (the contact's own numbers
    // in saveContact) now holds only the deduplicated entries.
    numbers.clear();

    Iterator<String> keys = numberMap.keySet().iterator();
    while (keys.hasNext())
    {
      String key = keys.next();
      numbers.add(numberMap.get(key));
    }
    return numbers;
  }

  /**
   * Writes a contact and all its child rows through the handle passed in, as the upgrade path
   * needs. Unlike saveContact, it does not deduplicate numbers or store row ids on them.
   */
  private void insertContactRecord(Contact contact, SQLiteDatabase db)
  {
    ContentValues contactvalues = new ContentValues();
    contactvalues.put("name", contact.getName());
    contactvalues.put("compeny ", contact.getCompany());
    contactvalues.put("titleIncompeny ", contact.getTitleInCompany());
    contactvalues.put("bitmap ", contact.getBitmap());
    contactvalues.put("notes ", contact.getNotes());

    long created = db.insert("contacts", null, contactvalues);
    // The new row id becomes the contact id, and each child row below reads it through getId, so
    // it has to be set first. db.insert returns -1 on failure, and the children would then carry
    // -1.
    contact.setId((int) created);

    Iterator<Address> addressIterator = contact.getAddresses().iterator();
    while (addressIterator.hasNext())
    {
      Address address = addressIterator.next();
      ContentValues values = new ContentValues();
      values.put("address", address.getAddress());
      values.put("contactId", Integer.valueOf(contact.getId()));
      values.put("type", address.getType());
      db.insert("address", null, values);
    }

    Iterator<ContactIm> imIterator = contact.getIms().iterator();
    while (imIterator.hasNext())
    {
      ContactIm contactIm = imIterator.next();
      ContentValues values = new ContentValues();
      values.put("im", contactIm.getIm());
      values.put("type", contactIm.getType());
      values.put("contactId", Integer.valueOf(contact.getId()));
      db.insert("ims", null, values);
    }

    Iterator<PhoneNumber> numberIterator = contact.getNumbers().iterator();
    while (numberIterator.hasNext())
    {
      PhoneNumber phoneNumber = numberIterator.next();
      ContentValues values = new ContentValues();
      // Removes spaces, then parentheses, then hyphens. For example, "(555) 123-4567" becomes
      // "(555)123-4567", then "555123-4567", then "5551234567".
      values.put("number", phoneNumber.getNumber().replaceAll(" ", "").replaceAll("[()]", "").replaceAll("-", ""));
      values.put("type", phoneNumber.getType());
      values.put("contactId", Integer.valueOf(contact.getId()));
      db.insert("number", null, values);
    }

    Iterator<ContactEmail> emailIterator = contact.getEmails().iterator();
    while (emailIterator.hasNext())
    {
      ContactEmail email = emailIterator.next();
      ContentValues values = new ContentValues();
      values.put("email", email.getEmail());
      values.put("type", email.getType());
      values.put("contactId", Integer.valueOf(contact.getId()));
      db.insert("emails", null, values);
    }
  }

  /**
   * Writes msg, textColor, date, title, font and background; the row gets a new id.
   */
  private void insertNoteRecord(Note note, SQLiteDatabase db)
  {
    ContentValues noteserts = new ContentValues();
    noteserts.put("msg", note.getMessage());
    noteserts.put("textColor", note.getTextColor());
    noteserts.put("date", note.getDate());
    noteserts.put("title", note.getTitle());
    noteserts.put("font", note.getFont());
    noteserts.put("background", note.getBackground());

    // The generated id is not written back to the Note object.
    db.insert("notes", null, noteserts);
  }

  /**
   * Replays contacts cached by loadContactCache into the recreated tables. The cache is left
   * filled, unlike the notes cache.
   */
  private void insertCachedContacts(SQLiteDatabase db)
  {
    if ((contacts != null) && (contacts.size() > 0))
    {
      Iterator<Contact> localIterator = contacts.iterator();
      while (localIterator.hasNext())
      {
        Contact contact = localIterator.next();
        insertContactRecord(contact, db);
      }
    }
  }

  /**
   * Writes each cached note into the new notes table and then drops the list reference. The null
   * check means a second call does nothing.
   */
  private void insertCachedNotes(SQLiteDatabase db)
  {
    if (notes != null)
    {
      Iterator noteIterator = notes.iterator();
      while (noteIterator.hasNext())
      {
        Note note = (Note) noteIterator.next();
        insertNoteRecord(note, db);
      }
      notes = null;
    }
  }

  /**
   * Only msg, date and title are rewritten; textColor, font and background keep their stored
   * values. An id of zero or less does nothing, and no row is inserted.
   */
  @Override
  public void updateNote(Note note)
  {
    if (note.getId() > 0) // only notes already stored have an id
    {
      SQLiteDatabase db = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("msg", note.getMessage());
      values.put("date", note.getDate());
      values.put("title", note.getTitle());
      // update row
      db.update("notes", values, "id=" + note.getId(), null);
      db.close();

    }
  }

  /**
   * Takes the handle from onUpgrade instead of opening one, then swaps the full contact list
   * (children included, sorted by name) into the static cache.
   */
  public void loadContactCache(SQLiteDatabase db)
  {
    if (tableExists("contacts", db))
    {
      ArrayList<Contact> oldContacts = new ArrayList<Contact>();
      oldContacts = readContacts(db);
      contacts.clear();
      contacts.addAll(oldContacts);
    }
  }

  /**
   * The parameter hides the static contacts field. Each contact is deleted through deleteContact,
   * which opens and closes the database once per contact.
   */
  public void deleteContacts(ArrayList<Contact> contacts)
  {
    Iterator<Contact> localIterator = contacts.iterator();
    while (localIterator.hasNext())
    {
      Contact contact = localIterator.next();
      deleteContact(contact);
    }
  }

  /**
   * Child rows in the four tables are removed before the contact row. contactId is compared as a
   * quoted literal because the child tables store it as TEXT.
   */
  public void deleteContact(Contact contact)
  {
    SQLiteDatabase db = getWritableDatabase();
    db.delete("number", "contactId= '" + contact.getId() + "'", null);
    db.delete("ims", "contactId = '" + contact.getId() + "'", null);
    db.delete("address", "contactId = '" + contact.getId() + "'", null);
    db.delete("emails", "contactId = '" + contact.getId() + "'", null);
    db.delete("contacts", "id = '" + contact.getId() + "'", null);
    db.close();
  }

  /**
   * Returns true when a row was removed. Since id is the primary key, at most one row matches.
   */
  public boolean deleteNote(Note note)
  {
    SQLiteDatabase db = getWritableDatabase();
    return db.delete("notes", "id =" + note.getId(), null) > 0;
  }

  /**
   * Opens the database through the helper. The overload below does the same query on a handle the
   * caller supplies.
   */
  public ArrayList getContactAddresses(int contactId)
  {
    ArrayList<Address> addresses = new ArrayList<Address>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from address where contactId = '" + contactId + "'", null);
    if (cursor.moveToFirst())
      do
      {
        Address address = new Address();
        address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        address.setId(cursor.getInt(cursor.getColumnIndex("id")));
        address.setType(cursor.getString(cursor.getColumnIndex("type")));
        address.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
        addresses.add(address);
      }
      while (cursor.moveToNext());
    cursor.close();
    return addresses;
  }

  /**
   * Same mapping as the helper-opened overload. readContacts uses this one so all of its queries
   * share one handle.
   */
  public ArrayList getContactAddresses(int contactId, SQLiteDatabase db)
  {
    ArrayList<Address> addresses = new ArrayList<Address>();
    Cursor cursor = db.rawQuery("select * from address where contactId = '" + contactId + "'", null);
    if (cursor.moveToFirst())
      do
      {
        Address address = new Address();
        address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        address.setId(cursor.getInt(cursor.getColumnIndex("id")));
        address.setType(cursor.getString(cursor.getColumnIndex("type")));
        address.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
        addresses.add(address);
      }
      while (cursor.moveToNext());
    cursor.close();
    return addresses;
  }

  /**
   * Orders contacts by name, ignoring case. Each contact row then runs four more queries on the
   * same handle for emails, numbers, IMs and addresses, so N contacts cost 1 + 4N queries.
   */
  public ArrayList readContacts(SQLiteDatabase db)
  {
    ArrayList<Contact> contacts = new ArrayList<Contact>();
    Cursor cursor = db.query("contacts", null, null, null, null, null, "name COLLATE nocase ASC");
    Contact contact;
    if (cursor.moveToFirst())
      do
      {
        contact = new Contact();
        contact.setCompany(cursor.getString(cursor.getColumnIndex("compeny")));
        contact.setName(cursor.getString(cursor.getColumnIndex("name")));
        contact.setBitmap(cursor.getBlob(cursor.getColumnIndex("bitmap")));
        contact.setTitleInCompany(cursor.getString(cursor.getColumnIndex("titleIncompeny")));
        contact.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
        contact.setId(cursor.getInt(cursor.getColumnIndex("id")));
        contact.setEmails(getContactEmails(contact.getId(), db));
        contact.setNumbers(getContactNumbers(contact.getId(), db));
        contact.setIms(getContactIms(contact.getId(), db));
        contact.setAddresses(getContactAddresses(contact.getId(), db));
        contacts.add(contact);
      }
      while (cursor.moveToNext());
    cursor.close();
    return contacts;
  }

  /**
   * If no row has this id, an empty Contact with default fields is returned, never null. The child
   * lists come from the helper-opened overloads.
   */
  public Contact getContact(int contactId)
  {
    Contact contact = new Contact();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query("contacts", null, "id = ?", new String[] { String.valueOf(contactId) }, null, null, null);
    if (cursor.moveToFirst())
    {
      contact.setCompany(cursor.getString(cursor.getColumnIndex("compeny")));
      contact.setName(cursor.getString(cursor.getColumnIndex("name")));
      contact.setBitmap(cursor.getBlob(cursor.getColumnIndex("bitmap")));
      contact.setTitleInCompany(cursor.getString(cursor.getColumnIndex("titleIncompeny")));
      contact.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
      contact.setId(cursor.getInt(cursor.getColumnIndex("id")));
      contact.setEmails(getContactEmails(contact.getId()));
      contact.setNumbers(getContactNumbers(contact.getId()));
      contact.setIms(getContactIms(contact.getId()));
      contact.setAddresses(getContactAddresses(contact.getId()));
    }
    cursor.close();
    return contact;
  }

  /**
   * Returns an empty list when the contact has no email rows.
   */
  public ArrayList<ContactEmail> getContactEmails(int contactId)
  {
    ArrayList<ContactEmail> contactEmails = new ArrayList<ContactEmail>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from emails where contactId ='" + contactId + "'", null);
    if (cursor.moveToFirst())
      do
      {
        ContactEmail contactEmail = new ContactEmail();
        contactEmail.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        contactEmail.setId(cursor.getInt(cursor.getColumnIndex("id")));
        contactEmail.setType(cursor.getString(cursor.getColumnIndex("type")));
        contactEmail.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
        contactEmails.add(contactEmail);
      }
      while (cursor.moveToNext());
    cursor.close();
    return contactEmails;
  }

  /**
   * Variant that uses the caller's handle, as readContacts needs.
   */
  public ArrayList<ContactEmail> getContactEmails(int contactId, SQLiteDatabase db)
  {
    ArrayList<ContactEmail> contactEmails = new ArrayList<ContactEmail>();
    Cursor cursor = db.rawQuery("select * from emails where contactId ='" + contactId + "'", null);
    if (cursor.moveToFirst())
      do
      {
        ContactEmail contactEmail = new ContactEmail();
        contactEmail.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        contactEmail.setId(cursor.getInt(cursor.getColumnIndex("id")));
        contactEmail.setType(cursor.getString(cursor.getColumnIndex("type")));
        contactEmail.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
        contactEmails.add(contactEmail);
      }
      while (cursor.moveToNext());
    cursor.close();
    return contactEmails;
  }

  /**
   * Returns an empty list when no IM rows reference the contact.
   */
  public ArrayList<ContactIm> getContactIms(int contactId)
  {
    ArrayList<ContactIm> contactIms = new ArrayList<ContactIm>();
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from ims where contactId ='" + contactId + "'", null);
    if (cursor.moveToFirst())
      do
      {
        ContactIm contactIm = new ContactIm();
        contactIm.setIm(cursor.getString(cursor.getColumnIndex("im")));
        contactIm.setId(cursor.getInt(cursor.getColumnIndex("id")));
        contactIm.setType(cursor.getString(cursor.getColumnIndex("type")));
        contactIm.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
        contactIms.add(contactIm);
      }
      while (cursor.moveToNext());
    cursor.close();
    return contactIms;
  }

  /**
   * Variant that uses the caller's handle, as readContacts needs.
   */
  public ArrayList<ContactIm> getContactIms(int contactId, SQLiteDatabase db)
  {
    ArrayList<ContactIm> contactIms = new ArrayList<ContactIm>();
    Cursor cursor = db.rawQuery("select * from ims where contactId ='" + contactId + "'", null);
    if (cursor.moveToFirst())
      do
      {
        ContactIm contactIm = new ContactIm();
        contactIm.setIm(cursor.getString(cursor.getColumnIndex("im")));
        contactIm.setId(cursor.getInt(cursor.getColumnIndex("id")));
        contactIm.setType(cursor.getString(cursor.getColumnIndex("type")));
        contactIm.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
        contactIms.add(contactIm);
      }
      while (cursor.moveToNext());
    cursor.close();
    return contactIms;
  }

  /**
   * Numbers come back as stored, with spaces, parentheses and hyphens already removed at insert
   * time.
   */
  public ArrayList<PhoneNumber> getContactNumbers(int contactId)
  {
    ArrayList<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from number where contactId ='" + contactId + "'", null);
    if (cursor.moveToFirst())
      do
      {
        PhoneNumber phoneNumber = new PhoneNumber();
        phoneNumber.setNumber(cursor.getString(cursor.getColumnIndex("number")));
        phoneNumber.setId(cursor.getInt(cursor.getColumnIndex("id")));
        phoneNumber.setType(cursor.getString(cursor.getColumnIndex("type")));
        phoneNumber.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
        phoneNumbers.add(phoneNumber);
      }
      while (cursor.moveToNext());
    cursor.close();
    return phoneNumbers;
  }

  /**
   * Variant that uses the caller's handle, as readContacts needs.
   */
  public ArrayList<PhoneNumber> getContactNumbers(int contactId, SQLiteDatabase db)
  {
    ArrayList<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
    Cursor cursor = db.rawQuery("select * from number where contactId ='" + contactId + "'", null);
    if (cursor.moveToFirst())
      do
      {
        PhoneNumber phoneNumber = new PhoneNumber();
        phoneNumber.setNumber(cursor.getString(cursor.getColumnIndex("number")));
        phoneNumber.setId(cursor.getInt(cursor.getColumnIndex("id")));
        phoneNumber.setType(cursor.getString(cursor.getColumnIndex("type")));
        phoneNumber.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
        numbers.add(phoneNumber);
      }
      while (cursor.moveToNext());
    cursor.close();
    return numbers;
  }

  /**
   * Resolves in two steps: it finds the number row by its id, then loads the owning contact
   * through getContact. It returns null only when no number row exists.
   */
  public Contact getContactByNumberId(String id)
  {
    Contact result = null;
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query("number", null, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
    if (cursor.moveToFirst())
      result = getContact(cursor.getInt(cursor.getColumnIndex("contactId")));
    cursor.close();
    return result;
  }

  /**
   * Reads the thread row's contactId and loads that contact. It returns null when the thread id is
   * not found.
   */
  public Contact getContactBySmsId(int smsId)
  {
    Contact result = null;
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query("sms", null, "id = ?", new String[] { String.valueOf(smsId) }, null, null, null);
    if (cursor.moveToFirst())
      result = getContact(cursor.getInt(cursor.getColumnIndex("contactId")));
    cursor.close();
    return result;
  }

  /**
   * Returns up to ten messages of one thread that are older than oldestDateRetrieved, in ascending
   * date order. For example, with message dates 10 to 150 in steps of 10 and a cutoff of 130, the
   * query picks 120 down to 30 and the sort turns them into 30 to 120. Passing 30 next fetches the
   * page before that.
   */
  public ArrayList<SmsMessage> getMessages(int smsId, long oldestDateRetrieved)
  {
    ArrayList<SmsMessage> messages = new ArrayList<SmsMessage>();
    SQLiteDatabase db = getWritableDatabase();

    // The thread id is bound as a string, the cutoff is concatenated, and the last argument caps
    // the page at ten rows.
    Cursor localCursor = db.query("messages", null, "sms_id = ? AND date < "+oldestDateRetrieved+" ", new String[] { String.valueOf(smsId) }, null, null, " date DESC", "10");

    if (localCursor.moveToFirst())
      do
      {
        SmsMessage localSmsMessage = new SmsMessage();

        localSmsMessage.setMessage(localCursor.getString(localCursor.getColumnIndex("msg")));
        localSmsMessage.setSimSlot(localCursor.getString(localCursor.getColumnIndex("simslot")));
        localSmsMessage.setStatus(localCursor.getInt(localCursor.getColumnIndex("status")));
        localSmsMessage.setDate(localCursor.getLong(localCursor.getColumnIndex("date")));
        localSmsMessage.setType(localCursor.getInt(localCursor.getColumnIndex("type")));
        localSmsMessage.setId(localCursor.getInt(localCursor.getColumnIndex("id")));
        localSmsMessage.setSmsId(localCursor.getInt(localCursor.getColumnIndex("sms_id")));

        messages.add(localSmsMessage);
      }
      while (localCursor.moveToNext());

    // the newest page was fetched in descending order; show it oldest first
    Collections.sort(messages, new Comparator()
    {
      // Compares boxed dates in ascending order. Collections.sort is stable, so messages with the
      // same date keep the descending order the query gave them.
      public int compareMessages(SmsMessage message1, SmsMessage message2)
      {
        Long messageTime1 = Long.valueOf(message1.getDate());
        Long messageTime2 = Long.valueOf(message2.getDate());

        return messageTime1.compareTo(messageTime2);
      }

      @Override
      public int compare(Object object1, Object object2)
      {
        return compareMessages((SmsMessage)object1, (SmsMessage)object2);
      }
    });

    return messages;
  }

  /**
   * Returns null when the id matches no number row.
   */
  public PhoneNumber getContactNumber(String numberId)
  {
    PhoneNumber result = null;
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from number where id = ?", new String[] { String.valueOf(numberId) });
    if (cursor.moveToFirst())
    {
      result = new PhoneNumber();
      result.setId(cursor.getInt(cursor.getColumnIndex("id")));
      result.setType(cursor.getString(cursor.getColumnIndex("type")));
      result.setNumber(cursor.getString(cursor.getColumnIndex("number")));
      result.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
    }
    return result;
  }

  @Override
  public ArrayList getContacts()
  {
    ArrayList<Contact> contacts = new ArrayList<Contact>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query("contacts", null, null, null, null, null, "name COLLATE nocase ASC");
    Contact contact;
    if (cursor.moveToFirst())
      do
      {
        contact = new Contact();
        contact.setCompany(cursor.getString(cursor.getColumnIndex("compeny")));
        contact.setName(cursor.getString(cursor.getColumnIndex("name")));
        contact.setBitmap(cursor.getBlob(cursor.getColumnIndex("bitmap")));
        contact.setTitleInCompany(cursor.getString(cursor.getColumnIndex("titleIncompeny")));
        contact.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
        contact.setId(cursor.getInt(cursor.getColumnIndex("id")));
        contact.setEmails(getContactEmails(contact.getId()));
        contact.setNumbers(getContactNumbers(contact.getId()));
        contact.setIms(getContactIms(contact.getId()));
        contact.setAddresses(getContactAddresses(contact.getId()));
        contacts.add(contact);
      }
      while (cursor.moveToNext());
    cursor.close();
    return contacts;
  }

  /**
   * Returns the first thread id stored for this number id, or -1 when none exists.
   */
  public int getSmsId(String numberId)
  {
    int result = -1;
    SQLiteDatabase db = getReadableDatabase();
    Cursor localCursor = db.query("sms", new String[]{ "id" }, "numberId = ?", new String[] { numberId }, null, null, null);
    if (localCursor.moveToFirst())
      result = localCursor.getInt(localCursor.getColumnIndex("id"));
    return result;
  }

  // saves a contact; duplicate phone numbers are stored only once
  public void saveContact(Contact contact)
  {
    SQLiteDatabase db = getWritableDatabase();
    ContentValues contactValues = new ContentValues();
    contactValues.put("name", contact.getName());
    contactValues.put("compeny ", contact.getCompany());
    contactValues.put("titleIncompeny ", contact.getTitleInCompany());
    contactValues.put("bitmap ", contact.getBitmap());
    contactValues.put("notes ", contact.getNotes());
    long created = db.insert("contacts", null, contactValues);
    // The id is set before any child rows so each of them can reference it.
    contact.setId((int) created);
    Iterator addressIterator = contact.getAddresses().iterator();

    while (addressIterator.hasNext())
    {
      Address localAddress = (Address) addressIterator.next();
      ContentValues addressValues = new ContentValues();
      addressValues.put("address", localAddress.getAddress());
      addressValues.put("contactId", Integer.valueOf(contact.getId()));
      addressValues.put("type", localAddress.getType());
      db.insert("address", null, addressValues);
    }

    Iterator imIterator = contact.getIms().iterator();
    while (imIterator.hasNext())
    {
      ContactIm localContactIm = (ContactIm) imIterator.next();
      ContentValues imValues = new ContentValues();
      imValues.put("im", localContactIm.getIm());
      imValues.put("type", localContactIm.getType());
      imValues.put("contactId", Integer.valueOf(contact.getId()));
      db.insert("ims", null, imValues);
    }

    // Deduplication changes the contact's own number list, so after saving, the caller's contact
    // holds only the distinct numbers.
    if (contact.getNumbers() != null)
    {
	  ArrayList<PhoneNumber> phones = contact.getNumbers();    
      Iterator numberIterator = removeDuplicateNumbers(phones).iterator();

      while (numberIterator.hasNext())
      {
	      PhoneNumber localPhoneNumber = (PhoneNumber) numberIterator.next();
	      ContentValues numberValues = new ContentValues();
	      numberValues.put("number", localPhoneNumber.getNumber().replaceAll(" ", "").replaceAll("[()]", "").replaceAll("-", ""));
	      numberValues.put("type", localPhoneNumber.getType());
	      numberValues.put("contactId", Integer.valueOf(contact.getId()));
	      created = db.insert("number", null, numberValues);
	      // Each saved number gets its row id; getOrCreateThread stores that id as the thread's
	      // numberId.
	      localPhoneNumber.setId((int)created);
	    }

    }

    Iterator emailIterator = contact.getEmails().iterator();

    while (emailIterator.hasNext())
    {
      ContactEmail localContactEmail = (ContactEmail) emailIterator.next();
      ContentValues emailValues = new ContentValues();
      emailValues.put("email", localContactEmail.getEmail());
      emailValues.put("type", localContactEmail.getType());
      emailValues.put("contactId", Integer.valueOf(contact.getId()));
      db.insert("emails", null, emailValues);
    }
    db.close();
  }

  // notes
  @Override
  public ArrayList getNotes()
  {
    // Reads every note, with no ORDER BY, so SQLite does not guarantee the order. textColor alone
    // goes through AppUtils.nullToEmpty, and the handle is closed once the list is built.
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from notes", null);
    ArrayList<Note> arrayList = new ArrayList<Note>();
    if (cursor.moveToFirst())
      do
      {
        Note note = new Note();
        note.setId(cursor.getInt(cursor.getColumnIndex("id")));
        note.setMessage(cursor.getString(cursor.getColumnIndex("msg")));
        note.setTextColor(AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("textColor"))));
        note.setDate(cursor.getString(cursor.getColumnIndex("date")));
        note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        note.setBackground(cursor.getString(cursor.getColumnIndex("background")));
        note.setFont(cursor.getString(cursor.getColumnIndex("font")));
        arrayList.add(note);
      }
      while (cursor.moveToNext());
    cursor.close();
    db.close();
    return arrayList;
  }
  // messages
  @Override
  public void addMessage(SmsMessage message, String contactId, String numberId)
  {
    // Stores one message with status fixed at 1. It does not change the thread row;
    // updateSmsLastMessage and updateThread do that separately.
    SQLiteDatabase db = getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put("sms_id ", Integer.valueOf(message.getSmsId()));
    values.put("contactid", contactId);
    values.put("numberId", numberId);
    values.put("status", Integer.valueOf(1));
    // A date of zero or less is replaced with the current time in milliseconds, so a message built
    // without a date still sorts among its thread's messages.
    long time = message.getDate() > 0 ? message.getDate() : Calendar.getInstance().getTime().getTime();
    values.put("date", time);
    values.put("simslot", message.getSimSlot());
    values.put("type", Integer.valueOf(message.getType()));
    values.put("msg", message.getMessage());
    db.insert("messages", null, values);
  }

  public boolean tableExists(String tableName, SQLiteDatabase db)
  {
    // Checks sqlite_master for a matching tbl_name. Any returned row means the table exists.
    Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);

    if (cursor != null)
    {
      if (cursor.getCount() > 0)
      {
        cursor.close();
        return true;
      }
      cursor.close();
    }
    return false;
  }

  // messages
  public void updateSmsLastMessage(int smsId, SmsMessage message, int seenStatus)
  {
    // Stamps last_message_time with the current time, not the message's own date. seenStatus is
    // stored as the read flag.
    SQLiteDatabase db = getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    contentValues.put("last_message", message.getMessage());
    long time = Calendar.getInstance().getTime().getTime();
    contentValues.put("last_message_time", time);
    contentValues.put("last_message_read", seenStatus);
    int rowsCount = db.update("sms", contentValues, "id = " + smsId, null);
  }

  // notes
  @Override
  public void addNote(Note note)
  {
    // Writes only msg, textColor, date and title, so font and background start as NULL. The new id
    // is not set on the Note.
    SQLiteDatabase db = getWritableDatabase();
    ContentValues noteserts = new ContentValues();
    noteserts.put("msg", note.getMessage());
    noteserts.put("textColor", note.getTextColor());
    noteserts.put("date", note.getDate());
    noteserts.put("title", note.getTitle());
    long created = db.insert("notes", null, noteserts);
    db.close();
  }

  @Override
  public void deleteThread(MessageThread thread)
  {
    // Deletes the thread's messages before the thread row that they reference through sms_id.
    SQLiteDatabase db = getWritableDatabase();
    db.delete("messages", "sms_id = ? ", new String[] { String.valueOf(thread.getId()) });
    db.delete("sms", "id = ?", new String[] { String.valueOf(thread.getId()) });
  }

  @Override
  public MessageThread getOrCreateThread(Contact contact, PhoneNumber number)
  {
    // Looks for a thread row matching both the contact id and the number id. If none exists, it
    // inserts one with the contact id, number id and name, and its last-message columns stay NULL.
    // The returned object then carries the id from the insert.
    MessageThread smsthread = new MessageThread();
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = db.rawQuery("select * from sms where  contactId = '" + contact.getId() + "' AND numberId = '" + number.getId() + "'", null);

    if (cursor.moveToFirst())
    {
      smsthread.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));

      smsthread.setNumberId(cursor.getString(cursor.getColumnIndex("numberId")));
      smsthread.setId(cursor.getInt(cursor.getColumnIndex("id")));
      smsthread.setContactName(cursor.getString(cursor.getColumnIndex("contactname")));
      smsthread.setLastMessage(cursor.getString(cursor.getColumnIndex("last_message")));
      smsthread.setLastMessageTime(cursor.getLong(cursor.getColumnIndex("last_message_time")));
      smsthread.setLastMessageRead(cursor.getInt(cursor.getColumnIndex("last_message_read")));
      cursor.close();
    }
    else
    {
      smsthread.setContactId(String.valueOf(contact.getId()));
      smsthread.setContactName(contact.getName());
      // save
      ContentValues sms = new ContentValues();
      sms.put("contactId", smsthread.getContactId());
      sms.put("numberId", String.valueOf(number.getId()));
      sms.put("contactname", smsthread.getContactName());
      long created = db.insert("sms", null, sms);
      smsthread.setId((int) created);
    }

    return smsthread;
  }

  @Override
  public Collection getThreads()
  {
    // Sorts threads by last_message_time, newest first. In SQLite, NULL sorts lowest, so threads
    // with no message yet come last in descending order.
    ArrayList<MessageThread> messages = new ArrayList<MessageThread>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query("sms", null, null, null, null, null, " last_message_time DESC");

    if (cursor.moveToFirst())
      do
      {
        MessageThread smsthread = new MessageThread();
        smsthread.setId(cursor.getInt(cursor.getColumnIndex("id")));
        smsthread.setLastMessage(cursor.getString(cursor.getColumnIndex("last_message")));
        smsthread.setLastMessageTime(cursor.getLong(cursor.getColumnIndex("last_message_time")));
        smsthread.setLastMessageRead(cursor.getInt(cursor.getColumnIndex("last_message_read")));
        smsthread.setContactName(cursor.getString(cursor.getColumnIndex("contactname")));
        smsthread.setNumberId(cursor.getString(cursor.getColumnIndex("numberId")));
        messages.add(smsthread);
      } while (cursor.moveToNext());

    return messages;
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // Every statement uses IF NOT EXISTS, so rerunning onCreate on existing tables leaves them as
    // they are. Contact, number and thread ids are kept as TEXT in the child tables, which is why
    // lookups quote them.
    String createNotes = "CREATE TABLE IF NOT EXISTS notes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,msg TEXT NOT NULL,title TEXT,font TEXT,background TEXT,textColor TEXT,date TEXT)";
    String createContacts = "CREATE TABLE IF NOT EXISTS contacts (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,contactId TEXT ,name TEXT,compeny TEXT,titleIncompeny TEXT,bitmap blob,notes text)";
    String createContactEmails = "CREATE TABLE IF NOT EXISTS emails (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,contactId TEXT NOT NULL,email TEXT,type TEXT,FOREIGN KEY(contactId) REFERENCES contacts(id))";
    String createcontactims = "CREATE TABLE IF NOT EXISTS ims (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,contactId TEXT NOT NULL,im TEXT,type TEXT,FOREIGN KEY(contactId) REFERENCES contacts(id))";
    String createcontactNumbers = "CREATE TABLE IF NOT EXISTS number (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,contactId TEXT NOT NULL,number TEXT,type TEXT,FOREIGN KEY(contactId) REFERENCES contacts(id))";
    String createcontactAddresses = "CREATE TABLE IF NOT EXISTS address (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,contactId TEXT NOT NULL,address TEXT,type TEXT,FOREIGN KEY(contactId) REFERENCES contacts(id))";
    String createSms = "CREATE TABLE IF NOT EXISTS sms (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,contactId TEXT NOT NULL,contactname TEXT,numberId TEXT NOT NULL,last_message TEXT,last_message_time INTEGER,last_message_read INTEGER,FOREIGN KEY(numberId) REFERENCES number(id),FOREIGN KEY(contactId) REFERENCES contacts(id))";
    String createMessages = "CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,sms_id TEXT NOT NULL,msg TEXT NOT NUll,contactid TEXT NOT NUll,numberId TEXT NOT NULL,status INTEGER,simslot TEXT,type INTEGER,date INTEGER,FOREIGN KEY(numberId) REFERENCES number(id),FOREIGN KEY(sms_id) REFERENCES sms(id))";
    String createCallLogs = "CREATE TABLE IF NOT EXISTS calllogs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,callNumber TEXT NOT NULL,contactId TEXT ,callDate TEXT,simslot TEXT,callname TEXT,callType INTEGER,dateLong INTEGER,duration INTEGER)";

    db.execSQL(createNotes);
    db.execSQL(createContacts);
    db.execSQL(createContactEmails);
    db.execSQL(createcontactims);
    db.execSQL(createcontactNumbers);
    db.execSQL(createcontactAddresses);
    db.execSQL(createSms);
    db.execSQL(createMessages);
    db.execSQL(createCallLogs);
  }

  /**
   * Order matters here. Both caches must be filled before the drops, and reinsertion must come
   * after onCreate. The version numbers are not read, so every version change does the same full
   * rebuild, and sms, messages and calllogs come back empty.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int i, int j)
  {
    migrateNotes(db);//caches old notes
    loadContactCache(db);//caches old contacts

    db.execSQL("DROP TABLE IF EXISTS notes");
    db.execSQL("DROP TABLE IF EXISTS contacts");
    db.execSQL("DROP TABLE IF EXISTS emails");
    db.execSQL("DROP TABLE IF EXISTS ims");
    db.execSQL("DROP TABLE IF EXISTS number");
    db.execSQL("DROP TABLE IF EXISTS address");
    db.execSQL("DROP TABLE IF EXISTS sms");
    db.execSQL("DROP TABLE IF EXISTS messages");
    db.execSQL("DROP TABLE IF EXISTS calllogs");

    //recreate the tables
    onCreate(db);
    //insert old data
    insertCachedNotes(db);//data migration
    insertCachedContacts(db);//data migration
  }

  @Override
  public void updateThread(MessageThread thread)
  {
    // Copies the thread's own time and read flag, unlike updateSmsLastMessage, which stamps the
    // current time.
    SQLiteDatabase db = getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    contentValues.put("last_message", thread.getLastMessage());
    long time = thread.getLastMessageTime();
    contentValues.put("last_message_time", time);
    contentValues.put("last_message_read", thread.getLastMessageRead());
    int rowsCount = db.update("sms", contentValues, "id = " + thread.getId()  , null);
  }

  @Override
  public void saveContacts(ArrayList contacts)
  {
    // Saves each contact through saveContact, which opens and closes the database once per contact
    // and deduplicates its numbers.
    Iterator localIterator = contacts.iterator();

    while (localIterator.hasNext())
    {
      Contact contact = (Contact) localIterator.next();
      saveContact(contact);
    }
  }

  @Override
  public void addCallLog(CallLog2 callLog, int type)
  {
    // dateLong holds the timestamp that getCallLogs uses to sort calls and to format their time
    // and fallback date.
    ContentValues values = new ContentValues();
    values.put("callNumber", callLog.getNumber());
    values.put("contactId", Integer.valueOf(callLog.getContactId()));
    values.put("callType", Integer.valueOf(type));
    values.put("dateLong", Long.valueOf(callLog.getTimestamp()));
    values.put("callDate", callLog.getDateLabel());
    values.put("callname", callLog.getName());
    values.put("duration", Long.valueOf(callLog.getDuration()));
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    localSQLiteDatabase.insert("calllogs", null, values);
  }

  @Override
  public Collection getCallLogs()
  {
    // "hh:mm a" gives a 12-hour time with an AM/PM marker. "dd MMM yyyy" gives a two-digit day, a
    // short month name and a four-digit year.
    DateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    ArrayList<ListItem> listItems = new ArrayList<ListItem>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query("calllogs", null, null, null, null, null, "dateLong DESC");
    Date date = new Date();

    // The cursor starts before the first row, so this loop reads every row, and an empty table
    // returns an empty list. One Date object is reused for each row.
    while (cursor.moveToNext())
    {
      date.setTime(cursor.getLong(cursor.getColumnIndex("dateLong")));
      CallLog2 elog = new CallLog2();
      elog.setNumber(cursor.getString(cursor.getColumnIndex("callNumber")));
      elog.setName(cursor.getString(cursor.getColumnIndex("callname")));
      elog.setTime(timeFormat.format(date));
      elog.setCallDate(cursor.getString(cursor.getColumnIndex("callDate")));

      // When the stored callDate is null or empty, the date is formatted from dateLong instead.
      if (elog.getCallDate() == null || elog.getCallDate().equals(""))
        elog.setCallDate(dateFormat.format(date));

      elog.setCallType(cursor.getInt(cursor.getColumnIndex("callType")));
      elog.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));

      // a header row starts each new date group
      if (listItems.size() > 0)
      {
        // After the first pass, the last item is always the CallLog2 added at the end of the loop,
        // so the check compares against the previous call. For example, labels A, A, B give Header
        // A, call, call, Header B, call. A previous label of null adds no header.
        ListItem item = listItems.get(listItems.size() - 1);
        if (item instanceof CallLog2 && item.getDateLabel()!=null && !item.getDateLabel().equals(elog.getDateLabel()))
          listItems.add(new CallLogHeader(elog.getDateLabel()));
      }
      else
      {
        // On an empty list, inserting at index 0 is the same as appending, so the first header
        // comes before the first call.
        listItems.add(0, new CallLogHeader(elog.getDateLabel()));
      }
      listItems.add(elog);
    }
    return listItems;
  }
}
