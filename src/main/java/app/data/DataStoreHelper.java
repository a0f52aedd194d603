/*
 * Stores notes, contacts (with their emails, IMs, phone numbers and addresses), SMS threads,
 * messages and call logs in one SQLite database, and serves them through the SyncStore methods.
 * The public get, add, update and delete methods open the database through the helper. The read
 * and insert variants work on a database handed to them. When the schema version rises, onUpgrade
 * copies rows into five static lists, drops and recreates every table, then writes the lists back,
 * so the migrate and restore steps share those lists and must run in that order. Call logs are
 * returned as one flat list with date headers placed between call entries.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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

import app.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * Extends SQLiteOpenHelper, which opens the database lazily on the first getReadableDatabase or
 * getWritableDatabase call and runs onCreate or onUpgrade from there.
 */
public class DataStoreHelper extends SQLiteOpenHelper implements SyncStore
{
	/**
	 * These five static lists are shared by every instance. During onUpgrade the migrate methods
	 * fill them from the old tables and the restore methods write them into the new ones.
	 * migrateNotes and migrateContacts clear their list before filling it; the thread, message and
	 * call log migrations append to theirs.
	 */
	private static ArrayList<Note> notes = new ArrayList<Note>();
	private static ArrayList<Contact> contacts = new ArrayList<Contact>();
	private static ArrayList<MessageThread> smsThreads = new ArrayList<MessageThread>();
	private static ArrayList<SmsMessage> messages = new ArrayList<SmsMessage>();
	private static ArrayList<CallLog2> callLogs = new ArrayList<CallLog2>();
	
	public DataStoreHelper(Context context) 
	{

		// Opens the database named fake_my_data at schema version 28. SQLiteOpenHelper calls
		// onCreate when no database exists and onUpgrade when the stored version is below 28, so
		// raising this number is what starts the save, drop and restore path.
		super(context, "fake_my_data", null, 28);
	}

	/**
	 * Appends every messages row, read from the upgrade's own database, to the static messages
	 * list so restoreMessages can write it back after the drop.
	 */
	private void migrateMessages(SQLiteDatabase database)
	{		
		messages.addAll(readMessages(database));
	}
	
	/**
	 * Builds one SmsMessage per row of the messages table; the local list declared below shadows
	 * the static messages field, which only migrateMessages touches.
	 */
	private Collection<SmsMessage> readMessages(SQLiteDatabase database)
	{
		ArrayList<SmsMessage> messages = new ArrayList<SmsMessage>();
		
		Cursor cursor = database.query("messages", null, null, null, null, null, null);
		
		// moveToFirst returns false on an empty table, so an empty list comes back instead of a
		// read from a missing row.
		if(cursor.moveToFirst())
		{
			do
			{
				SmsMessage message = new SmsMessage();
				
				message.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				message.setSimSlot(cursor.getString(cursor.getColumnIndex("simslot")));
				message.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				message.setDate(cursor.getLong(cursor.getColumnIndex("date")));
				message.setType(cursor.getInt(cursor.getColumnIndex("type")));
				// Both the row id and sms_id are kept, so restoreMessages can reinsert each
				// message under its old id, still pointing at its thread.
				message.setId(cursor.getInt(cursor.getColumnIndex("id")));
				message.setSmsId(cursor.getInt(cursor.getColumnIndex("sms_id")));
				message.setContactId(cursor.getString(cursor.getColumnIndex("contactid")));
				message.setNumberId(cursor.getString(cursor.getColumnIndex("numberId")));
				
				messages.add(message);
			}
			while(cursor.moveToNext());
		}
		
		return messages;
	}
	
	private void migrateCallLogs(SQLiteDatabase database) 
	{

		// Same 12-hour time format as getCallLogs; rows come newest first.
		DateFormat df = new SimpleDateFormat("hh:mm a");
		// Rows are built into this local list and added to the static list in one step after the
		// loop.
		ArrayList<CallLog2> callLogs = new ArrayList<CallLog2>();
		// Sorted newest first by dateLong, which Date.setTime below reads as milliseconds since
		// the epoch.
		Cursor cursor = database.query("calllogs", null , null  , null , null , null  , "dateLong DESC");
		// One Date is reused for all rows; setTime overwrites it before each format call, so no
		// earlier row's time carries over.
		Date date = new Date();
		
		// A fresh cursor sits before the first row, so the first moveToNext lands on row one and
		// an empty table skips the loop.
		while(cursor.moveToNext()) 
		{
			date.setTime(cursor.getLong(cursor.getColumnIndex("dateLong")));
		
			CallLog2 f = new CallLog2();
			
			f.setCallNumber(cursor.getString(cursor.getColumnIndex("callNumber")));
			f.setCallName(cursor.getString(cursor.getColumnIndex("callname")));
			// Example: a dateLong falling at 14:05 local time formats as 02:05 PM in an English
			// locale, using the default time zone.
			f.setCallTime(df.format(date));
			f.setCallDate(cursor.getString(cursor.getColumnIndex("callDate")));
			f.setCallType(cursor.getInt(cursor.getColumnIndex("callType")));
			f.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
			// The entry keeps both the stored callDate text and the raw dateLong value.
			f.setDate(cursor.getLong(cursor.getColumnIndex("dateLong")));
			f.setContactId(cursor.getInt(cursor.getColumnIndex("contactId")));
		
			callLogs.add(f);
			
		}
		
		this.callLogs.addAll(callLogs);
	}

	private void migrateSmsThreads(SQLiteDatabase database) 
	{
		// Appends every sms row, read through readSmsThreads, to the static smsThreads list.
		smsThreads.addAll(readSmsThreads(database));
	}

	/**
	 * Replaces the static contacts list with every contact and its child rows, but only when a
	 * contacts table exists; otherwise the list keeps what it held.
	 */
	public void migrateContacts(SQLiteDatabase db)
	{
		if(tableExists("contacts", db))
		{
			ArrayList<Contact> contacts = new ArrayList<Contact>();
			
			contacts = readContacts(db);
			
			// Cleared only after readContacts has returned, so the list ends up holding just this
			// read's contacts.
			DataStoreHelper.contacts.clear();
			DataStoreHelper.contacts.addAll(contacts);
		}
	}
	
	/**
	 * Copies every notes row into the static notes list, replacing its contents, only when the
	 * notes table exists.
	 */
	private void migrateNotes(SQLiteDatabase db)
	{
		if(tableExists("notes", db))
		{
			
			ArrayList<Note> notes = new ArrayList<Note>();
			
			Cursor cursor = db.rawQuery("select * from notes", null);
			
			if(cursor.moveToFirst())
			{
				do 
				{
					Note note = new Note();
					
					note.setTextColor(cursor.getString(cursor.getColumnIndex("textColor")));
					// Each message is wrapped in a paragraph tag as it is carried over, so a
					// stored msg of hi comes back as <p>hi</p>. The id column is not read here, so
					// restored notes receive new ids.
					note.setMessage("<p>" + cursor.getString(cursor.getColumnIndex("msg")) + "</p>");
					note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					note.setDate(cursor.getString(cursor.getColumnIndex("date")));
					note.setFont(cursor.getString(cursor.getColumnIndex("font")));
					note.setBackground(cursor.getString(cursor.getColumnIndex("background"))); 
					
					notes.add(note);
				}
				while(cursor.moveToNext());
			}
			
			// The static list is replaced only after every row has been read.
			DataStoreHelper.notes.clear();
			DataStoreHelper.notes.addAll(notes);
		}
	}
	
	/**
	 * Opens the database through the helper and returns the address rows for one contact. The id
	 * is compared as quoted text; integers written into the TEXT contactId column are stored as
	 * text, so 7 matches '7'.
	 */
	public ArrayList<Address> getAddresses(int contacdId)
	{
		ArrayList<Address> addresses = new ArrayList<Address>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("select * from address where contactId = '" + contacdId + "'", null);
		
		if(cursor.moveToFirst())
		{
			do
			{
				Address address = new Address();
				
				address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				address.setId(cursor.getInt(cursor.getColumnIndex("id")));
				address.setType(cursor.getString(cursor.getColumnIndex("type")));
				address.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
				
				addresses.add(address);
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return addresses;
	}
	
	/**
	 * Same query as getAddresses, but on a database passed in, so readContacts can call it while
	 * onUpgrade holds the database. The caller keeps ownership of db.
	 */
	public ArrayList<Address> readAddresses(int contacdId, SQLiteDatabase db)
	{
		ArrayList<Address> addresses = new ArrayList<Address>();
		
		Cursor cursor = db.rawQuery("select * from address where contactId = '" + contacdId + "'", null);
		
		if(cursor.moveToFirst())
		{
			do
			{
				Address address = new Address();
				
				address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				address.setId(cursor.getInt(cursor.getColumnIndex("id")));
				address.setType(cursor.getString(cursor.getColumnIndex("type")));
				address.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
				
				addresses.add(address);
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return addresses;
	}
	
	/**
	 * Returns all contacts sorted by name ignoring case, so Alice comes before bob. Each contact's
	 * emails, numbers, IMs and addresses are filled by one extra query per child table per
	 * contact. It works on the given database so it can run inside onUpgrade.
	 */
	public ArrayList<Contact> readContacts(SQLiteDatabase database)
	{
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		
		Cursor cursor = database.query("contacts", null, null, null, null, null, "name COLLATE nocase ASC");
		
		if(cursor.moveToFirst())
		{
			do
			{
				Contact contact = new Contact();
				
				contact.setCompany(cursor.getString(cursor.getColumnIndex("compeny")));
				contact.setName(cursor.getString(cursor.getColumnIndex("name")));
				contact.setBitmap(cursor.getBlob(cursor.getColumnIndex("bitmap")));
				contact.setTitleInCompany(cursor.getString(cursor.getColumnIndex("titleIncompeny")));
				contact.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
				// The id is set before the child lookups because each of them filters on it.
				contact.setId(cursor.getInt(cursor.getColumnIndex("id")));
				contact.setEmails(readEmails(contact.getId(), database));
				contact.setNumbers(readNumbers(contact.getId(), database));
				contact.setIms(readIms(contact.getId(), database));
				contact.setAddresses(readAddresses(contact.getId(), database));
				
				contacts.add(contact);
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return contacts;
	}

	/**
	 * Counterpart of readEmails that opens the database through the helper; getContacts uses it.
	 */
	public ArrayList<ContactEmail> getEmails(int contactId)
	{
		ArrayList<ContactEmail> emails = new ArrayList<ContactEmail>();
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.rawQuery("select * from emails where contactId ='" + contactId + "'", null);
		
		if(cursor.moveToFirst())
		{
			do
			{
				ContactEmail email = new ContactEmail();
				
				email.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				email.setId(cursor.getInt(cursor.getColumnIndex("id")));
				email.setType(cursor.getString(cursor.getColumnIndex("type")));
				email.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
				
				emails.add(email);
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return emails;
	}

	/**
	 * Reads one contact's email rows from the given database; an id with no rows yields an empty
	 * list.
	 */
	public ArrayList<ContactEmail> readEmails(int contactId, SQLiteDatabase database)
	{
		ArrayList<ContactEmail> emails = new ArrayList<ContactEmail>();
		
		Cursor cursor = database.rawQuery("select * from emails where contactId ='" + contactId + "'", null);
		
		if(cursor.moveToFirst())
		{
			do
			{
				ContactEmail email = new ContactEmail();
				
				email.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				email.setId(cursor.getInt(cursor.getColumnIndex("id")));
				email.setType(cursor.getString(cursor.getColumnIndex("type")));
				email.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
				
				emails.add(email);
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return emails;
	}
	
	/**
	 * Counterpart of readIms that opens the database through the helper; getContacts uses it.
	 */
	public ArrayList<ContactIm> getIms(int contactId)
	{
		ArrayList<ContactIm> ims = new ArrayList<ContactIm>();
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.rawQuery("select * from ims where contactId ='" + contactId + "'", null);
		
		if(cursor.moveToFirst())
		{
			do
			{
				ContactIm im = new ContactIm();
				
				im.setIm(cursor.getString(cursor.getColumnIndex("im")));
				im.setId(cursor.getInt(cursor.getColumnIndex("id")));
				im.setType(cursor.getString(cursor.getColumnIndex("type")));
				im.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
				
				ims.add(im);
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return ims;
	}
	
	/**
	 * Reads one contact's IM rows from the given database; an id with no rows yields an empty
	 * list.
	 */
	public ArrayList<ContactIm> readIms(int contactId, SQLiteDatabase database)
	{
		ArrayList<ContactIm> ims = new ArrayList<ContactIm>();		
		Cursor cursor = database.rawQuery("select * from ims where contactId ='" + contactId + "'", null);
		
		if(cursor.moveToFirst())
		{
			do
			{
				ContactIm im = new ContactIm();
				
				im.setIm(cursor.getString(cursor.getColumnIndex("im")));
				im.setId(cursor.getInt(cursor.getColumnIndex("id")));
				im.setType(cursor.getString(cursor.getColumnIndex("type")));
				im.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
				
				ims.add(im);
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return ims;
	}

	/**
	 * Counterpart of readNumbers that opens the database through the helper. Each number keeps its
	 * row id, which sms threads and messages store in numberId.
	 */
	public ArrayList<PhoneNumber> getNumbers(int contactId)
	{
		ArrayList<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.rawQuery("select * from number where contactId ='" + contactId + "'", null);
		
		if(cursor.moveToFirst())
		{
			do
			{
				PhoneNumber number = new PhoneNumber();
				
				number.setNumber(cursor.getString(cursor.getColumnIndex("number")));
				number.setId(cursor.getInt(cursor.getColumnIndex("id")));
				number.setType(cursor.getString(cursor.getColumnIndex("type")));
				number.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
				
				numbers.add(number);
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return numbers;
	}
	
	/**
	 * The ids read here are what insertContact writes back into the number table's id column
	 * during an upgrade.
	 */
	public ArrayList<PhoneNumber> readNumbers(int contactId, SQLiteDatabase database)
	{
		ArrayList<PhoneNumber> numbers = new ArrayList<PhoneNumber>();		
		Cursor cursor = database.rawQuery("select * from number where contactId ='" + contactId + "'", null);
		
		if(cursor.moveToFirst())
		{
			do
			{
				PhoneNumber number = new PhoneNumber();
				
				number.setNumber(cursor.getString(cursor.getColumnIndex("number")));
				number.setId(cursor.getInt(cursor.getColumnIndex("id")));
				number.setType(cursor.getString(cursor.getColumnIndex("type")));
				number.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
				
				numbers.add(number);
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return numbers;
	}

	/**
	 * Reads every sms row from the given database, in no set order, including the thread id that
	 * messages reference through sms_id.
	 */
	public Collection<MessageThread> readSmsThreads(SQLiteDatabase database)
	{
		ArrayList<MessageThread> smsThreads = new ArrayList<MessageThread>();
		Cursor cursor = database.rawQuery("select * from sms", null);
		
		if(cursor.moveToFirst())
		{
			do 
			{
				MessageThread messageThread = new MessageThread();
				
				messageThread.setId(cursor.getInt(cursor.getColumnIndex("id")));
				messageThread.setLastMessage(cursor.getString(cursor.getColumnIndex("last_message")));
				messageThread.setLastMessageTime(cursor.getLong(cursor.getColumnIndex("last_message_time")));
				messageThread.setLastMessageRead(cursor.getInt(cursor.getColumnIndex("last_message_read")));
				messageThread.setContactName(cursor.getString(cursor.getColumnIndex("contactname")));
				messageThread.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
				messageThread.setNumberId(cursor.getString(cursor.getColumnIndex("numberId")));
				
				smsThreads.add(messageThread);
			} 
			while(cursor.moveToNext());
		}
		
		return smsThreads;
	}
	
	/**
	 * Writes a note without an id, so the new row takes the next AUTOINCREMENT id; only
	 * restoreNotes calls it.
	 */
	private void insertNote(Note f, SQLiteDatabase database)
	{
		ContentValues values = new ContentValues();
		
		values.put("msg", f.getMessage());
		values.put("textColor", f.getTextColor());
		values.put("date",  f.getDate());
		values.put("title", f.getTitle());
		values.put("font", f.getFont());
		values.put("background", f.getBackground());
		
		database.insert("notes", null, values);
	}
	
	/**
	 * Inserts one contact and its child rows, writing the new row id onto the contact before the
	 * child rows use it. It opens its own writable database and closes it at the end.
	 */
	public void saveContact(Contact contact)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put("name", contact.getName());
		values.put("compeny ", contact.getCompany());
		values.put("titleIncompeny ", contact.getTitleInCompany());
		values.put("bitmap ", contact.getBitmap());
		values.put("notes ", contact.getNotes());
		
		// For this INTEGER PRIMARY KEY table the rowid returned by insert is the new id, and every
		// loop below stores it as the child rows' contactId.
		contact.setId((int) db.insert("contacts", null , values));
		
		for(Address address : contact.getAddresses())
		{
			ContentValues addressValues = new ContentValues();
			
			addressValues.put("address", address.getAddress());
			addressValues.put("contactId", contact.getId());
			addressValues.put("type", address.getType());
			
			db.insert("address", null, addressValues);		
		}
		
		for(ContactIm im : contact.getIms())
		{
			ContentValues imValues = new ContentValues();
			
			imValues.put("im", im.getIm());
			imValues.put("type", im.getType());
			imValues.put("contactId", contact.getId());
			
			db.insert("ims", null, imValues);		
		}
		
		for(PhoneNumber number : contact.getNumbers())
		{
			ContentValues numberValues = new ContentValues();
			
			// Removes spaces, parentheses and hyphens before storing, so (555) 123-4567 is saved
			// as 5551234567. Other characters such as + or dots remain.
			String numberValue = number.getNumber().replaceAll(" ", "").replaceAll("[()]", "").replaceAll("-", "");
			
			numberValues.put("number", numberValue);
			numberValues.put("type", number.getType());
			numberValues.put("contactId", contact.getId());
			
			db.insert("number", null, numberValues);
		}
		
		for(ContactEmail email : contact.getEmails())
		{
			ContentValues emailValues = new ContentValues();
			
			emailValues.put("email", email.getEmail());
			emailValues.put("type", email.getType());
			emailValues.put("contactId", contact.getId());
			
			db.insert("emails", null, emailValues);
		}
		
		
		// The database is closed after each contact, so saveContacts opens and closes it once per
		// contact.
		db.close();
	}

	/**
	 * Creates all nine tables. SQLiteOpenHelper runs this inside its own transaction, and IF NOT
	 * EXISTS makes a repeat call from onUpgrade harmless.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String CREATE_NOTES_TABLE = "CREATE TABLE IF NOT EXISTS notes (" 
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "msg TEXT NOT NULL," 
				+ "title TEXT," 
				+ "font TEXT," 
				+ "background TEXT,"
				+ "textColor TEXT," 
				+ "date TEXT)";
				
		String CREATE_CONTACT_TABLE = "CREATE TABLE IF NOT EXISTS contacts (" 
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," 
				+ "contactId TEXT ," 
				+ "name TEXT," 
				+ "compeny TEXT," 
				+ "titleIncompeny TEXT,"
				+ "bitmap blob," 
				+ "notes text)";
		
		// The emails, ims, number and address tables share one shape: their own id, the owning
		// contactId, the value, and a type.
		String CREATE_EMAIL_TABLE = "CREATE TABLE IF NOT EXISTS emails (" 
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "contactId TEXT NOT NULL," 
				+ "email TEXT," 
				+ "type TEXT,"
				+ "FOREIGN KEY(contactId) REFERENCES contacts(id))";
		
		String CREATE_IM_TABLE = "CREATE TABLE IF NOT EXISTS ims (" 
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "contactId TEXT NOT NULL," 
				+ "im TEXT," 
				+ "type TEXT,"
				+ "FOREIGN KEY(contactId) REFERENCES contacts(id))";

		String CREATE_NUMBER_TABLE = "CREATE TABLE IF NOT EXISTS number (" 
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "contactId TEXT NOT NULL," 
				+ "number TEXT," 
				+ "type TEXT,"
				+ "FOREIGN KEY(contactId) REFERENCES contacts(id))";
		
		String CREATE_ADDRESS_TABLE = "CREATE TABLE IF NOT EXISTS address (" 
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "contactId TEXT NOT NULL," 
				+ "address TEXT," 
				+ "type TEXT,"
				+ "FOREIGN KEY(contactId) REFERENCES contacts(id))";
		
		// One row per conversation; getOrCreateThread finds a thread by its contactId and numberId
		// pair.
		String CREATE_SMS_TABLE = "CREATE TABLE IF NOT EXISTS sms (" 
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "contactId TEXT NOT NULL," 
				+ "contactname TEXT,"
				+ "numberId TEXT NOT NULL,"
				+ "last_message TEXT,"
				+ "last_message_time INTEGER,"
				+ "last_message_read INTEGER,"
				+ "FOREIGN KEY(numberId) REFERENCES number(id)," 
				+ "FOREIGN KEY(contactId) REFERENCES contacts(id))";
		
		// Each message points at its thread through sms_id and carries its own contactid and
		// numberId.
		String CREATE_MESSAGES_TABLE = "CREATE TABLE IF NOT EXISTS messages (" 
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "sms_id TEXT NOT NULL," 
				+ "msg TEXT NOT NUll,"
				+ "contactid TEXT NOT NUll,"
				+ "numberId TEXT NOT NULL,"
				+ "status INTEGER," 
				+ "simslot TEXT," 
				+ "type INTEGER,"
				+ "date INTEGER," 
				+ "FOREIGN KEY(numberId) REFERENCES number(id)," 
				+ "FOREIGN KEY(sms_id) REFERENCES sms(id))";
		
		// dateLong holds the call time in milliseconds, which getCallLogs sorts by and formats.
		// callDate is stored as text.
		String CREATE_CALLLOG_TABLE = "CREATE TABLE IF NOT EXISTS calllogs (" 
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "callNumber TEXT NOT NULL," 
				+ "contactId TEXT ,"
				+ "callDate TEXT," 
				+ "simslot TEXT," 
				+ "callname TEXT,"
				+ "callType INTEGER," 
				+ "dateLong INTEGER," 
				+ "duration INTEGER)";
						
		db.execSQL(CREATE_NOTES_TABLE);
		db.execSQL(CREATE_CONTACT_TABLE);
		db.execSQL(CREATE_EMAIL_TABLE);
		db.execSQL(CREATE_IM_TABLE);
		db.execSQL(CREATE_NUMBER_TABLE);
		db.execSQL(CREATE_ADDRESS_TABLE);
		db.execSQL(CREATE_SMS_TABLE);
		db.execSQL(CREATE_MESSAGES_TABLE);
		db.execSQL(CREATE_CALLLOG_TABLE);
	}

	/**
	 * Looks the name up in sqlite_master with a bound argument. Any matching row means the table
	 * exists, and the cursor is closed on both branches.
	 */
	public boolean tableExists(String tableName, SQLiteDatabase db)
	{
		boolean exists = false;
		
		String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(tableName) });
		
		if(cursor != null)
		{
			if(cursor.getCount() > 0)
			{	
				cursor.close();
				
				exists = true;
			}
			else
			{
				cursor.close();			
			}
		}
		
		return exists;
	}

	/**
	 * Runs for any step up to version 28, whatever oldVersion and newVersion are: save, drop,
	 * recreate, restore. Every step uses the db passed in, inside the transaction SQLiteOpenHelper
	 * opens, so an exception rolls the whole upgrade back.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// keep the existing data before the tables are dropped
		migrateNotes(db);
		// Contacts are saved with their child rows attached, so the email, IM, number and address
		// tables need no migration of their own.
		migrateContacts(db);
		migrateSmsThreads(db);
		migrateMessages(db);
		migrateCallLogs(db);
		
		// The drops come only after all five lists are filled; dropping earlier would lose the
		// rows.
		db.execSQL("DROP TABLE IF EXISTS notes");
		db.execSQL("DROP TABLE IF EXISTS contacts");
		db.execSQL("DROP TABLE IF EXISTS emails");
		db.execSQL("DROP TABLE IF EXISTS ims");
		db.execSQL("DROP TABLE IF EXISTS number");
		db.execSQL("DROP TABLE IF EXISTS address");
		db.execSQL("DROP TABLE IF EXISTS sms");
		db.execSQL("DROP TABLE IF EXISTS messages");
		db.execSQL("DROP TABLE IF EXISTS calllogs");
		
		// create fresh tables
		onCreate(db);
		
		// restores notes
		restoreNotes(db);
		// Contacts are restored before the call logs, threads and messages that refer to contact
		// and number ids. Threads are restored before the messages that refer to thread ids.
		restoreContacts(db);
		restoreCallLogs(db);
		restoreSmsThreads(db);
		restoreMessages(db);
	}

	private void restoreSmsThreads(SQLiteDatabase db)
	{
		// A list that is null or empty inserts nothing.
		if(smsThreads != null && smsThreads.size() > 0)
		{
			for(MessageThread messageThread : smsThreads)
			{
				// Keeps the thread's id, which its messages name in sms_id.
				ContentValues values = new ContentValues();
				
				values.put("id", messageThread.getId());
				values.put("contactId", messageThread.getContactId());
				values.put("numberId", messageThread.getNumberId());
				values.put("contactname", messageThread.getContactName());
				values.put("last_message", messageThread.getLastMessage());
				values.put("last_message_time", messageThread.getLastMessageTime());
				values.put("last_message_read", messageThread.getLastMessageRead());
				
				db.insert("sms", null, values);
			}
		}
	}

	/**
	 * Has no null or empty check; the loop simply does nothing when the list is empty.
	 */
	private void restoreMessages(SQLiteDatabase db)
	{
		for(SmsMessage message : messages)
		{
			ContentValues values = new ContentValues();
			
			values.put("id", message.getId());
			values.put("sms_id", message.getSmsId());
			values.put("msg", message.getMsg());
			values.put("contactid", message.getContactId());
			values.put("numberId", message.getNumberId());
			values.put("status", message.getStatus());
			values.put("simslot", message.getSimSlot());
			values.put("type", message.getType());
			values.put("date", message.getDate());
			
			db.insert("messages", null, values);
		}
	}

	/**
	 * Each saved call log goes through insertCallLog, which writes no id, so restored rows take
	 * new ids in the saved newest-first order.
	 */
	private void restoreCallLogs(SQLiteDatabase db)
	{
		if(callLogs != null && callLogs.size() > 0)
		{
			for(CallLog2 callLog : callLogs)
			{
				insertCallLog(callLog, db);
			}
		}
	}

	private void restoreContacts(SQLiteDatabase db)
	{
		if(contacts != null && contacts.size() > 0)
		{
			for(Contact contact : contacts)
			{
				insertContact(contact,  db);
			}
		}
	}

	/**
	 * Does what saveContact does, but on the upgrade's database. It also writes the contact's and
	 * each number's old id, and it leaves the database open.
	 */
	private void insertContact(Contact contact, SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();
		
		values.put("name", contact.getName());
		values.put("compeny ", contact.getCompany());
		values.put("titleIncompeny ", contact.getTitleInCompany());
		values.put("bitmap ", contact.getBitmap());
		values.put("notes ", contact.getNotes());
		values.put("id", contact.getId());
		
		// The contact row is inserted first because every child row below is keyed by the id this
		// insert returns. A restored contact keeps its old id, as do its numbers, since the
		// restored threads, messages and call logs name them; insert yields -1 when the row is
		// not added.
		contact.setId((int) db.insert("contacts", null , values));
		
		for(Address address : contact.getAddresses())
		{
			ContentValues addressValues = new ContentValues();
			
			addressValues.put("address", address.getAddress());
			addressValues.put("contactId", contact.getId());
			addressValues.put("type", address.getType());
			
			db.insert("address", null, addressValues);		
		}
		
		for(ContactIm im : contact.getIms())
		{
			ContentValues imValues = new ContentValues();
			
			imValues.put("im", im.getIm());
			imValues.put("type", im.getType());
			imValues.put("contactId", contact.getId());
			
			db.insert("ims", null, imValues);		
		}
		
		for(PhoneNumber number : contact.getNumbers())
		{
			ContentValues numberValues = new ContentValues();
			
			String numberValue = number.getNumber().replaceAll(" ", "").replaceAll("[()]", "").replaceAll("-", "");
			
			numberValues.put("id", number.getId());
			numberValues.put("number", numberValue);
			numberValues.put("type", number.getType());
			numberValues.put("contactId", contact.getId());
			
			db.insert("number", null, numberValues);
		}
		
		for(ContactEmail email : contact.getEmails())
		{
			ContentValues emailValues = new ContentValues();
			
			emailValues.put("email", email.getEmail());
			emailValues.put("type", email.getType());
			emailValues.put("contactId", contact.getId());
			
			db.insert("emails", null, emailValues);
		}
	}

	/**
	 * Writes every saved note back, then sets the static field to null instead of clearing the
	 * list.
	 */
	private void restoreNotes(SQLiteDatabase db)
	{
		if(notes != null)
		{
			for(Note note : notes)
			{
				insertNote(note, db);
			}
			
			notes = null;
		}
	}

	/**
	 * Updates only msg, date and title of the row with a matching id, so font, background and
	 * textColor keep their stored values. An id of zero or below is treated as unsaved and nothing
	 * is written.
	 */
	@Override
	public void updateNote(Note f)
	{
		if(f.getId() > 0)
		{
			SQLiteDatabase db = getWritableDatabase();
		
			ContentValues values = new ContentValues();
			
			values.put("msg", f.getMessage());
			values.put("date", f.getDate());
			values.put("title", f.getTitle());
			
			db.update("notes", values, "id=" + f.getId(), null);
			
			db.close();
		}
	}

	/**
	 * Counterpart of readContacts that opens the database through the helper. It uses the same
	 * name order, and each child list comes from a get method that calls getReadableDatabase
	 * again.
	 */
	@Override
	public ArrayList getContacts()
	{
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.query("contacts", null, null, null, null, null, "name COLLATE nocase ASC");
		
		if(cursor.moveToFirst())
		{
			do
			{
				Contact contact = new Contact();
				
				contact.setCompany(cursor.getString(cursor.getColumnIndex("compeny")));
				contact.setName(cursor.getString(cursor.getColumnIndex("name")));
				contact.setBitmap(cursor.getBlob(cursor.getColumnIndex("bitmap")));
				contact.setTitleInCompany(cursor.getString(cursor.getColumnIndex("titleIncompeny")));
				contact.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
				contact.setId(cursor.getInt(cursor.getColumnIndex("id")));
				contact.setEmails(getEmails(contact.getId()));
				contact.setNumbers(getNumbers(contact.getId()));
				contact.setIms(getIms(contact.getId()));
				contact.setAddresses(getAddresses(contact.getId()));
				
				contacts.add(contact);
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return contacts;
	}
	
	/**
	 * Returns every note with its id, which updateNote and deleteNote need. textColor goes through
	 * AppUtils.nullToEmpty, and the database is closed after reading.
	 */
	@Override
	public ArrayList getNotes()
	{		
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.rawQuery("select * from notes", null);
		ArrayList<Note> notes = new ArrayList<Note>();
		
		if (cursor.moveToFirst())
		{
			do
			{
				Note notes1 = new Note();
				notes1.setId(cursor.getInt(cursor.getColumnIndex("id")));
				notes1.setMessage(cursor.getString(cursor.getColumnIndex("msg")));
				notes1.setTextColor(AppUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("textColor"))));
				notes1.setDate(cursor.getString(cursor.getColumnIndex("date")));
				notes1.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				notes1.setBackground(cursor.getString(cursor.getColumnIndex("background")));
				notes1.setFont(cursor.getString(cursor.getColumnIndex("font")));
				
				notes.add(notes1);
			}
			while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return notes;
	}

	/**
	 * Inserts one message for the given contact and number references. status is always written as
	 * 1 and date as the current time in milliseconds, so the message's own status and date are not
	 * used. The thread's last_message fields are left to updateThread.
	 */
	@Override
	public void addMessage(SmsMessage f, String contactRef, String numberRef)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues messageValues = new ContentValues();
		
		messageValues.put("sms_id ", f.getSmsId());
		messageValues.put("contactid", contactRef);
		messageValues.put("numberId", numberRef);
		messageValues.put("status", 1);
		messageValues.put("date", Calendar.getInstance().getTime().getTime());
		messageValues.put("simslot", f.getSimSlot());
		messageValues.put("type",f.getType());
		messageValues.put("msg", f.getMsg());
		
		db.insert("messages", null, messageValues);
	}

	/**
	 * Removes the note's row; true when a row was removed.
	 */
	public boolean deleteNote(Note f)
	{
		// Deletes by bound id. An id that matches no row, such as 0 under AUTOINCREMENT ids
		// starting at 1, returns false.
		SQLiteDatabase db = getWritableDatabase();
		boolean removed = db.delete("notes", "id = ?", new String[] { String.valueOf(f.getId()) }) > 0;
		db.close();
		return removed;
	}

	/**
	 * Stores msg, textColor, date and title. The id of the new row is not written back onto f.
	 */
	@Override
	public void addNote(Note f)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("msg", f.getMessage());
		values.put("textColor", f.getTextColor());
		values.put("date", f.getDate());
		values.put("title", f.getTitle());
		
		db.insert("notes", null, values);
		db.close();
	}

	/**
	 * Deletes the thread's messages first, by sms_id, and then the thread row, so no message is
	 * left naming a removed thread.
	 */
	@Override
	public void deleteThread(MessageThread thread)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		db.delete("messages", "sms_id = ? ", new String[] { String.valueOf(thread.getId())});
		db.delete("sms", "id = ?", new String[] {String.valueOf(thread.getId())});
	}

	/**
	 * Returns the first sms row for this contact and number pair. When there is none, it inserts a
	 * row holding only contactId, numberId and contactname and returns a thread with the id insert
	 * gave. Both ids are compared as quoted text to match the TEXT columns, and the writable
	 * database is opened because an insert may follow.
	 */
	@Override
	public MessageThread getOrCreateThread(Contact contact, PhoneNumber number)
	{
		MessageThread messageThread = null;
		SQLiteDatabase db = getWritableDatabase();
		
		Cursor cursor = db.rawQuery("select * from sms where  contactId = '" + contact.getId() + "' AND numberId = '" + number.getId() + "'" , null);
		
		if(cursor.moveToFirst())
		{
			messageThread = new MessageThread();
			
			messageThread.setContactId(cursor.getString(cursor.getColumnIndex("contactId")));
			messageThread.setNumberId(cursor.getString(cursor.getColumnIndex("numberId")));
			messageThread.setId(cursor.getInt(cursor.getColumnIndex("id")));
			messageThread.setContactName(cursor.getString(cursor.getColumnIndex("contactname")));
			messageThread.setLastMessage(cursor.getString(cursor.getColumnIndex("last_message")));
			messageThread.setLastMessageTime(cursor.getLong(cursor.getColumnIndex("last_message_time")));
			messageThread.setLastMessageRead(cursor.getInt(cursor.getColumnIndex("last_message_read")));
			cursor.close();
		}
		else
		{
			messageThread = new MessageThread();
			messageThread.setContactId(String.valueOf(contact.getId()));
			messageThread.setContactName(contact.getName());
			
			ContentValues values = new ContentValues();
			
			values.put("contactId", messageThread.getContactId());
			values.put("numberId", String.valueOf(number.getId()));
			values.put("contactname", messageThread.getContactName());
			
			messageThread.setId((int) db.insert("sms", null, values));					
		}
		
		
		return messageThread; 
	}

	/**
	 * Returns every thread newest first by last_message_time. SQLite sorts NULL lowest, so threads
	 * whose time was never set come last in this descending order.
	 */
	@Override
	public Collection<MessageThread> getThreads()
	{
		ArrayList<MessageThread> messageThreads = new ArrayList<MessageThread>();
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.query("sms", null, null, null, null, null, " last_message_time DESC");
		
		if(cursor.moveToFirst())
		{
			do
			{
				MessageThread messageThread = new MessageThread();
				
				messageThread.setId(cursor.getInt(cursor.getColumnIndex("id")));
				messageThread.setLastMessage(cursor.getString(cursor.getColumnIndex("last_message")));
				messageThread.setLastMessageTime(cursor.getLong(cursor.getColumnIndex("last_message_time")));
				messageThread.setLastMessageRead(cursor.getInt(cursor.getColumnIndex("last_message_read")));
				messageThread.setContactName(cursor.getString(cursor.getColumnIndex("contactname")));
				messageThread.setNumberId(cursor.getString(cursor.getColumnIndex("numberId")));
								
				messageThreads.add(messageThread);
			}
			while(cursor.moveToNext());
		}
		
		return messageThreads;
	}

	/**
	 * Writes only the three last_message fields of the thread row with the given id; its contact
	 * and number stay as stored.
	 */
	@Override
	public void updateThread(MessageThread thread)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put("last_message", thread.getLastMessage());
		values.put("last_message_time", thread.getLastMessageTime());
		values.put("last_message_read", thread.getLastMessageRead());
		
		db.update("sms", values, "id = " + thread.getId(), null);
	}

	/**
	 * No shared transaction wraps this loop, so contacts saved before a failing one stay stored.
	 */
	@Override
	public void saveContacts(ArrayList<Contact> contacts)
	{
		for(Contact contact : contacts)
		{
			saveContact(contact);
		}
	}
	
	/**
	 * Removes each contact's number, IM, address and email rows, then its contacts row.
	 */
	public void deleteContacts(ArrayList<Contact> contacts)
	{
		SQLiteDatabase db = getWritableDatabase();
		for(Contact contact : contacts)
		{
			String[] id = new String[] { String.valueOf(contact.getId()) };
			// Child rows are deleted before the contacts row, so none is left naming a removed
			// contact; contactId is matched as text.
			db.delete("number", "contactId = ?", id);
			db.delete("ims", "contactId = ?", id);
			db.delete("address", "contactId = ?", id);
			db.delete("emails", "contactId = ?", id);
			db.delete("contacts", "id = ?", id);
		}
	}

	/**
	 * Writes one call log, without an id, on the given database; callType comes from the entry
	 * itself.
	 */
	public void insertCallLog(CallLog2 logEntry, SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();
		
		values.put("callNumber", logEntry.getCallNumber());
		values.put("contactId", logEntry.getContactId());
		values.put("callType", logEntry.getCallType());
		values.put("dateLong", logEntry.getDateLong());
		values.put("callDate", logEntry.getDate());
		values.put("callname", logEntry.getCallName());
		values.put("duration", logEntry.getDuration());
		
		db.insert("calllogs", null, values);
	}

	/**
	 * Same columns as insertCallLog, but callType comes from the type argument instead of the
	 * entry, and the database is opened through the helper.
	 */
	@Override
	public void addCallLog(CallLog2 f, int type)
	{
		ContentValues values = new ContentValues();
		
		values.put("callNumber", f.getCallNumber());
		values.put("contactId", f.getContactId());
		values.put("callType", type);
		values.put("dateLong", f.getDateLong());
		values.put("callDate", f.getDate());
		values.put("callname", f.getCallName());
		values.put("duration", f.getDuration());
		
		SQLiteDatabase db =  getWritableDatabase();
		
		db.insert("calllogs", null, values);
	}

	/**
	 * Builds one list of CallLogHeader and CallLog2 items, newest call first, with a header before
	 * each run of calls that share a date.
	 */
	@Override
	public Collection getCallLogs()
	{
		// The time string comes from dateLong, while the date part is the stored callDate text.
		DateFormat df = new SimpleDateFormat("hh:mm a");
		ArrayList<ListItem> logEntries = new ArrayList<ListItem>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("calllogs", null , null  , null , null , null  , "dateLong DESC");
		Date callDate = new Date();
		
		while(cursor.moveToNext() ) 
		{
			callDate.setTime(cursor.getLong(cursor.getColumnIndex("dateLong")));
		
			CallLog2 f = new CallLog2();
			
			f.setCallNumber(cursor.getString(cursor.getColumnIndex("callNumber")));
			f.setCallName(cursor.getString(cursor.getColumnIndex("callname")));
			f.setCallTime(df.format(callDate));
			f.setCallDate(cursor.getString(cursor.getColumnIndex("callDate")));
			f.setCallType(cursor.getInt(cursor.getColumnIndex("callType")));
			f.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
			
			// a date header goes before the first entry and wherever the call date changes
			if(logEntries.size() > 0)
			{
				// After the first pass the last item is always a CallLog2, because every header
				// added is followed at once by a call, so the instanceof check holds every time.
				// Example: dates D1, D1, D2 give header D1, call, call, header D2, call. A null
				// date on the previous call adds no header.
				ListItem h = logEntries.get(logEntries.size()-1);
				if(h instanceof CallLog2)
				{
					if(h.getDate() != null)
						if(! h.getDate().equals(f.getDate()))
							logEntries.add(new CallLogHeader(f.getDate()));
				}
			}
			else
				logEntries.add(0, new CallLogHeader(f.getDate()));
			
			// Added after any header from this pass, so each header sits directly above the first
			// call of its date.
			logEntries.add(f);
			
		}
		
		return logEntries;
	}
}
