/*
 * Keeps a list of contacts in an app-local store and moves contacts between that store and the
 * device address book. The store is a DataStoreHelper when the hosting activity's intent has
 * "fromFake" set to true, and an AppDatabase otherwise; every store access repeats that choice.
 * Contacts picked in ContactSelectorActivity are saved to the store and then deleted from the
 * address book. In the action mode, chosen rows can be written back to the address book or deleted
 * from the store. After each save or delete, contactModels is reloaded from the store and the
 * adapter is told to rebind; selected holds the rows chosen while the action mode is open.
 */
package com.garnedex.calculator.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDatabase;
import app.data.DataStoreHelper;
import app.data.SyncStore;
import app.util.AppConstants;
import app.util.AppUtils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.garnedex.calculator.CalculatorApplication;
import com.garnedex.calculator.MainActivity;
import com.garnedex.calculator.contactselector.ContactSelectorActivity;
import com.garnedex.calculator.recyclerviewfastscroll.views.FastScrollRecyclerView;
import com.garnedex.calculator.utils.TextViewPlus;
import com.garnedex.calculator.views.CircleImageView;
import com.garnedex.myapplication.R;

import phone.CallLog2;
import phone.MessageThread;
import messaging.SmsMessage;
import contact.Address;
import contact.Contact;
import contact.ContactEmail;
import contact.ContactIm;
import contact.PhoneNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the screen and as the ActionMode callback, so a long click on a row passes this
 * fragment to startActionMode, and the four callbacks below manage the selection menu.
 */
public class ContactLock extends Fragment implements ActionMode.Callback
{
    /**
     * Request code given to startActivityForResult in menuListner and checked in onActivityResult
     * to recognise the selector's reply.
     */
    private static final int CONTACT_SELECTOR = 2321;
    /**
     * Shown in place of the list whenever the reloaded contact list is empty; touching it while
     * the floating menu is open closes the menu.
     */
    TextView noData;
    private FastScrollRecyclerView phoneContactRecycler;
    private FloatingActionMenu menu;
    /**
     * Rows bound by ContactAdapter, by position. Every row view stores its position as a tag, and
     * the click listeners use that tag to index this list. Store reads replace the whole list.
     */
    private ArrayList<Contact> contactModels;
    /**
     * Contacts chosen in the action mode. contains and remove use Contact.equals, and the adapter
     * shows a row's checkbox when its contact is in this list.
     */
    private volatile ArrayList<Contact> selected=new ArrayList<>();
    /**
     * True from a long click that starts the action mode until onDestroyActionMode. While true,
     * row clicks toggle selection and rows hide their call and message buttons.
     */
    private boolean menuActive=false;
    public ContactLock()
    {
    }

    /**
     * For every phone number of every given contact, copies the matching SMS thread and then the
     * matching call log entries into dataStore.
     */
    private void saveAllMessageAndLog(ArrayList<Contact> selected, SyncStore dataStore) {
        for (Contact contact : selected) {
            for (PhoneNumber number : (ArrayList<PhoneNumber>) contact.getPhoneNumbers()) {
                importAllMessages19(number, contact, dataStore);
                importAllCallLog19(number, contact, dataStore);
            }
        }
    }

    /**
     * Returns at once, adding nothing, when READ_CALL_LOG is not granted. The LIKE pattern wraps
     * the number in %, so any logged number that contains it matches. For example, "5551234" also
     * matches "+15551234".
     */
    private void importAllCallLog19(PhoneNumber phoneNumber, Contact contact, SyncStore dataStore) {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, CallLog.Calls.NUMBER + " like ?",
                new String[]{"%" + phoneNumber.getNumber() + "%"}, null);
        // An empty result makes moveToFirst return false, so no entry is added.
        if (cursor.moveToFirst()) {
            do {
                CallLog2 callLog = new CallLog2();
                // Column indexes are looked up again for each field of each row. The call type is
                // stored on the object and is also passed to addCallLog as a separate argument.
                callLog.setDuration(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)));
                callLog.setName(cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
                callLog.setType(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
                callLog.setDate(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
                // The sub id is the contact id parsed as an int. Integer.parseInt throws
                // NumberFormatException when contactId is null or not a decimal integer.
                callLog.setSubId(Integer.parseInt(contact.contactId));
                callLog.setNumber(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                dataStore.addCallLog(callLog,
                        cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
            } while (cursor.moveToNext());
        }
    }

    /**
     * First gets or creates the stored thread for this contact and number. It then finds a
     * conversation whose address contains the number, and copies every SMS of that conversation's
     * thread into dataStore, one addMessage call per row.
     */
    @SuppressLint("MissingPermission")
    @NonNull
    private ArrayList<SmsMessage> importAllMessages19(PhoneNumber phoneNumber, Contact contact,
                                                      SyncStore dataStore) {
        ArrayList<SmsMessage> smsMessageList = new ArrayList<>();
        MessageThread messageThread1 = dataStore.getOrCreateThread(contact, phoneNumber);

        try {

            // Conversations are sorted by date, newest first, so the row at moveToFirst is the
            // most recently active matching thread. The number is written directly into the
            // selection string inside a LIKE pattern.
            Cursor cursors = this.getActivity().getContentResolver().query(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI,
                    null, "address like '%" + phoneNumber.getNumber() + "%'", null, Telephony.Sms.DATE + " desc");
            // When no conversation matches, the cursor is closed and the new, empty list is
            // returned.
            if (cursors.getCount() > 0 && cursors.moveToFirst()) {
                // Only the thread_id of the first conversation row is imported; other matching
                // conversations are ignored.
                String threadId = cursors.getString(cursors.getColumnIndex("thread_id"));
                Cursor cursor = getActivity().getContentResolver().query(Telephony.Sms.CONTENT_URI,
                        null, Telephony.Sms.THREAD_ID + " = '" + threadId + "'", null, null);
                if (cursor.moveToFirst()) {
                    do {
                        SmsMessage smsMessage = new SmsMessage();
                        // The address field gets the number type as text. addMessage below
                        // receives the same value.
                        smsMessage.setAddress(String.valueOf(phoneNumber.getNumberType()));
                        smsMessage.setBody(cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY)));
                        smsMessage.setType((cursor.getInt(cursor.getColumnIndex(Telephony.Sms.TYPE))));
                        smsMessage.setRead(cursor.getInt(cursor.getColumnIndex(Telephony.Sms.READ)) != 0);
                        smsMessage.setStatus((cursor.getInt(cursor.getColumnIndex(Telephony.Sms.STATUS))));
                        // For status values 2 through 6, the sent date is used, falling back to
                        // DATE when date_sent is 0. Every other status uses DATE.
                        if (smsMessage.getStatus() == 3 || smsMessage.getStatus() == 5 || smsMessage.getStatus() == 4 || smsMessage.getStatus() == 6 || smsMessage.getStatus() == 2) {
                            smsMessage.setDate(cursor.getLong(cursor.getColumnIndex("date_sent")));
                            if (smsMessage.getDate() == 0) {
                                smsMessage.setDate(cursor.getLong(cursor.getColumnIndex(Telephony.Sms.DATE)));
                            }
                        } else {
                            smsMessage.setDate(cursor.getLong(cursor.getColumnIndex(Telephony.Sms.DATE)));
                        }
                        // Only on API 22 and later: reads the row's subscription id and, when it
                        // is not negative and names an active subscription, records that
                        // subscription's SIM slot index as a string.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            SubscriptionManager subscriptionManager = (SubscriptionManager) getActivity().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                            smsMessage.setSubId(cursor.getInt(cursor.getColumnIndex(Telephony.Sms.SUBSCRIPTION_ID)));
                            if (smsMessage.getSubId() > -1) {
                                SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfo(smsMessage.getSubId());
                                if (info != null) {
                                    smsMessage.setSimSlot("" + subscriptionManager.getActiveSubscriptionInfo(smsMessage.getSubId()).getSimSlotIndex());
                                }
                            }
                        }
                        // Replaces the sub id read from the row with the stored thread's sub id
                        // before saving. The SIM slot string set above stays on the message.
                        smsMessage.setSubId(messageThread1.getSubId());
                        dataStore.addMessage(smsMessage, String.valueOf(contact.contactId), String.valueOf(phoneNumber.getNumberType()));
                        // The newest message of the thread updates the thread summary
                        if (cursor.isFirst()) {
                            // Only the row at the first cursor position updates the stored thread.
                            // Its read flag is stored as 1 or 0.
                            messageThread1.setThreadId(smsMessage.getThreadId());
                            messageThread1.setDate(smsMessage.getDate());
                            messageThread1.setRead(smsMessage.isRead() ? 1 : 0);
                            dataStore.updateThread(messageThread1);
                        }
                    } while (cursor.moveToNext());
                }
            } else {
                cursors.close();
                return smsMessageList;
            }
        } catch (SQLiteException e) {
            // A SQLiteException ends the import early; messages already added stay in dataStore,
            // and the list is returned as it is.
            e.getMessage();
        }

        return smsMessageList;
    }

    // Writes the hidden contacts back to the device address book and removes them from the local
    // store. A contact whose write fails is taken out of selected, so it stays in the store.
    private void unlockcontact(ArrayList<Contact> selected) {
        // Holds contacts whose batch threw, so they can be removed from selected and stay in the
        // local store.
        ArrayList<Contact> failed = new ArrayList<>();
        for (Contact contact : selected) {
            // Index 0 is the first operation in this batch, the raw contact insert. Every data row
            // back-references it so that it attaches to the raw contact created in the same batch.
            int rawContactInsertIndex = 0;
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // Creates the raw contact with a null account type and a null account name. Every row
            // below hangs off this insert through the back reference.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());

            // Writes the display name as a StructuredName row.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            contact.getDisplayName())
                    .build());
            // A null or empty phone list adds no phone rows. The phone TYPE column takes the
            // number's getLabel value.
            if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0) {
                for (PhoneNumber number : (List<PhoneNumber>) contact.getPhoneNumbers()) {

                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    number.getNumber())
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                    number.getLabel())
                            .build());
                }
            }
            // Each email adds one row with its address and its type, in list order.
            if (contact.getEmails() != null && contact.getEmails().size() > 0) {
                for (ContactEmail email : (List<ContactEmail>) contact.getEmails()) {

                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS,
                                    email.getAddress())
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                                    email.getType())
                            .build());
                }
            }
            // Company and job title each add their own Organization row of work type, and only
            // when the value is not an empty string after emptyIfNull.
            if (!AppUtils.emptyIfNull(contact.getCompany()).equals("")) {

                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
                                contact.getCompany())
                        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                        .build());
            }
            if (!AppUtils.emptyIfNull(contact.getJobTitle()).equals("")) {

                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TITLE,
                                contact.getJobTitle())
                        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                        .build());
            }
            // IS_SUPER_PRIMARY set to 1 marks this photo row as the primary photo for the
            // aggregated contact.
            if (contact.getPhoto() != null) {

                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)

                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
                                        rawContactInsertIndex)
                                .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
                                        contact.getPhoto())
                                .build());
            }
            if (!AppUtils.emptyIfNull(contact.getNote()).equals("")) {

                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Note.NOTE,
                                contact.getNote())
                        .build());
            }
            // Only the street and the type of each address are written; other address fields are
            // not copied.
            if (contact.getAddresses() != null && contact.getAddresses().size() > 0) {
                for (Address address : (List<Address>) contact.getAddresses()) {
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(
                                    ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                                    address.getStreet())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                    address.getType())
                            .build());
                }
            }
            // Each IM entry stores its address in the Im DATA column, with its type.
            if (contact.getIms() != null && contact.getIms().size() > 0) {
                for (ContactIm im : (List<ContactIm>) contact.getIms()) {
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Im.DATA,
                                    im.getAddress())
                            .withValue(ContactsContract.CommonDataKinds.Im.TYPE,
                                    im.getType())
                            .build());
                }
            }
            // Each contact is written in its own batch. If one batch throws, the exception is
            // printed, the contact is kept, and the loop goes on with the next contact.
            try {
                getActivity().getContentResolver().applyBatch(
                        ContactsContract.AUTHORITY, ops);
            } catch (RemoteException ignored) {
                ignored.printStackTrace();
                failed.add(contact);
            } catch (OperationApplicationException ignored) {
                ignored.printStackTrace();
                failed.add(contact);
            }

        }
        // Changes the caller's list in place. When the caller passes the fragment's selected
        // field, the later deleteContacts(selected) in onActionItemClicked also leaves failed
        // contacts in the store.
        selected.removeAll(failed);
        // Picks the same store as the rest of the fragment, based on the "fromFake" extra.
        SyncStore appDatabase = getActivity().getIntent().getBooleanExtra("fromFake",false) ? new DataStoreHelper(getActivity()) : new AppDatabase(getActivity());
        // Removes the contacts that were written back successfully. onActionItemClicked calls
        // deleteContacts again with the same list after this method returns.
        appDatabase.deleteContacts(selected);
        // Reloaded without sorting here; onActionItemClicked reloads and sorts again right after
        // this method returns.
        contactModels = appDatabase.getContacts();
        phoneContactRecycler.getAdapter().notifyDataSetChanged();
        if (selected.size() > 0) {
            phoneContactRecycler.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        } else {
            phoneContactRecycler.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes each contact from the device address book. Does nothing when the list is null, when
     * the fragment is not attached, or when WRITE_CONTACTS is not granted.
     */
    private void deleteAllContact(ArrayList<Contact> contacts) {
        if (contacts == null || getActivity() == null || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (Contact contact : contacts) {
            // Contacts with a null id are skipped. Deleting by CONTACT_ID removes every raw
            // contact aggregated into that contact.
            if (contact.contactId != null) {
                getActivity().getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                        ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contact.contactId});
            }
        }
    }


    /**
     * Handles the call and message buttons of a row. The tag is the adapter position set in
     * onBindViewHolder, so it indexes contactModels.
     */
    private View.OnClickListener callAndMsgclickListner=new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Unboxes the Integer tag. A view without a tag would throw here.
            int pos= (int) v.getTag();
            final Contact contact=contactModels.get(pos);
            switch (v.getId()) {
                case R.id.call: {
                    // Opens the dialer with only the first number, filled in but not dialled. A
                    // contact with no numbers does nothing.
                    if (contact.getPhoneNumbers().size()>0){
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(
                                "tel:" + ((PhoneNumber) contact.getPhoneNumbers().get(0)).getNumber()));
                        startActivity(intent);
                    }

                    break;
                }
                case R.id.msg: {
                    // With two or more numbers, a single-choice dialog lets the user pick one.
                    // With exactly one number, the SMS app opens directly. With none, a toast is
                    // shown.
                    if (contact.getPhoneNumbers().size()>1){
                        final android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.select_the_number);
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Overrides getView so that each dialog row shows the number string
                        // instead of the object's default text.
                        ArrayAdapter<PhoneNumber> adapter=new ArrayAdapter<PhoneNumber>(getActivity(),android.R.layout.select_dialog_singlechoice,contact.getPhoneNumbers()){
                            @NonNull
                            @Override
                            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                                TextView textView= (TextView) super.getView(position, convertView, parent);
                                textView.setText(((PhoneNumber) contact.getPhoneNumbers().get(position)).getNumber());
                                return textView;
                            }
                        };
                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the position of the tapped row, the same index as in
                                // the contact's phone list.
                                PhoneNumber number = (PhoneNumber) contact.getPhoneNumbers().get(which);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "sms:" + number.getNumber()));
                                // Sends an empty sms_body extra, so the SMS app starts with no
                                // message text.
                                intent.putExtra("sms_body", "");

                                startActivity(intent);
                            }
                        });
                        builder.show();

                    }else if (contact.getPhoneNumbers().size()==1){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "sms:" + ((PhoneNumber) contact.getPhoneNumbers().get(0)).getNumber()));
                        intent.putExtra("sms_body", "");

                        startActivity(intent);
                    }else {
                        Toast.makeText(getActivity(),R.string.not_number_associated,Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };
    /**
     * Closes the floating menu on any tap of its items. For addFromContact, it turns
     * MainActivity.adAllowed off before opening the selector; onActivityResult turns it on again.
     */
    private View.OnClickListener menuListner=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            menu.close(true);
            switch (v.getId()) {
                case R.id.addFromContact: {
                    MainActivity.adAllowed=false;
                    Intent intent=new Intent(getActivity(),ContactSelectorActivity.class);
                    startActivityForResult(intent,CONTACT_SELECTOR);
                    break;
                }
            }
        }
    };
    /**
     * Outside the action mode a row click does nothing. Inside it, a click adds the row's contact
     * to selected or removes it, then rebinds so the checkbox follows.
     */
    private View.OnClickListener onClickListner=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menuActive){
                if (selected.contains(contactModels.get((int)v.getTag()))){
                    selected.remove(contactModels.get((int)v.getTag()));
                }else
                    selected.add(contactModels.get((int)v.getTag()));
                phoneContactRecycler.getAdapter().notifyDataSetChanged();
            }
        }
    };
    /**
     * When the menu is open, it gets a white button with a black icon. When closed, it gets a hex
     * color button with a white icon, for both normal and pressed states.
     */
    FloatingActionMenu.OnMenuToggleListener onMenuToggleListener =new FloatingActionMenu.OnMenuToggleListener() {
        @Override
        public void onMenuToggle(boolean opened) {
            if (opened){
                menu.setMenuButtonColorNormal(Color.WHITE);
                menu.getMenuIconView().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                menu.setMenuButtonColorPressed(Color.WHITE);
            }else {
                menu.setMenuButtonColorNormal(Color.parseColor("#FA941F"));
                menu.setMenuButtonColorPressed(Color.parseColor("#FA941F"));
                menu.getMenuIconView().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }
        }
    };
    /**
     * Starts the action mode only when it is not already active, and returns true to consume the
     * long click. When the mode is active, it returns false and does not handle the long click.
     */
    View.OnLongClickListener onLongClickListener=new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!menuActive){
                // Clears leftovers first, so the new mode starts with exactly the pressed contact
                // selected. startActionMode then calls onCreateActionMode, which hides the
                // floating menu.
                selected.clear();
                selected.add(contactModels.get((int)v.getTag()));
                getActivity().startActionMode(ContactLock.this);
                menuActive=true;
                phoneContactRecycler.getAdapter().notifyDataSetChanged();
                return true;
            }
            return false;
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The cast assumes the host is an AppCompatActivity that has a support action bar.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.contact_lock));
    }

    /**
     * Turns adAllowed on for every result, matching the off switch in menuListner. For an OK reply
     * from the selector, it runs the steps below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity.adAllowed=true;
        if (requestCode==CONTACT_SELECTOR && resultCode== Activity.RESULT_OK){
            // The chosen contacts are passed through the application object. They are cleared
            // there at once, so a later call cannot pick them up again.
            ArrayList<Contact> finalContacts= CalculatorApplication.getInstance().getItems();
            CalculatorApplication.getInstance().setItems(null);
            SyncStore appDatabase=null;
            if(getActivity()!=null && getActivity().getIntent()!=null && getActivity().getIntent().getBooleanExtra("fromFake",false)){
                appDatabase=new DataStoreHelper(getActivity());
            }else{
                appDatabase=new AppDatabase(getActivity());
            }
            // Saves to the store before deleting from the address book, so each contact is stored
            // before it leaves the device list.
            appDatabase.saveContacts(finalContacts);
            deleteAllContact(finalContacts);
            contactModels = appDatabase.getContacts();
            // Sorted using Contact's natural order; the header letters in onBindViewHolder depend
            // on this order.
            Collections.sort(contactModels);
            if (contactModels.size()>0){
                phoneContactRecycler.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
            }else{
                phoneContactRecycler.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
            phoneContactRecycler.getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * The parameter menu hides the field, hence this.menu for the floating menu. The floating menu
     * stays hidden until onDestroyActionMode.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.menu.setVisibility(View.GONE);
        mode.getMenuInflater().inflate(R.menu.contact_context_menu, menu);
        return true;
    }

    /**
     * Builds the list screen. It binds a ContactAdapter over contactModels, picks the store, and
     * loads the contacts unsorted. It also makes any touch close the floating menu if it is open,
     * and shows either the list or noData.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.contact_hider_layout,container,false);
        phoneContactRecycler=root.findViewById(R.id.recyclerView);
        phoneContactRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        phoneContactRecycler.setAdapter(new ContactAdapter());
        noData=root.findViewById(R.id.noData);
        // The select button in this layout is not used on this screen.
        root.findViewById(R.id.selectfab).setVisibility(View.GONE);
        menu=root.findViewById(R.id.addContact);
        menu.playSoundEffect(AppConstants.clickSoundId);
        menu=root.findViewById(R.id.addContact);
        menu.setVisibility(View.VISIBLE);
        menu.setOnMenuToggleListener(onMenuToggleListener);
        SyncStore appDatabase=null;
        if(getActivity()!=null && getActivity().getIntent()!=null && getActivity().getIntent().getBooleanExtra("fromFake",false)){
            appDatabase=new DataStoreHelper(getActivity());
        }else{
            appDatabase=new AppDatabase(getActivity());
        }
        contactModels = appDatabase.getContacts();


        // When the floating menu is open, a touch on the empty view closes it, plays the click
        // sound and is consumed. When closed, the touch passes on.
        noData.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!menu.isOpened())
                    return false;
                menu.close(true);
                AppUtils.getSoundPool(getActivity().getAssets()).play(AppConstants.clickSoundId,1,1,0,0,1);
                return true;
            }
        });
        // Intercepting while the menu is open keeps the touch from reaching any row, so that tap
        // only closes the menu.
        phoneContactRecycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (!menu.isOpened())
                    return false;
                menu.close(true);
                AppUtils.getSoundPool(getActivity().getAssets()).play(AppConstants.clickSoundId,1,1,0,0,1);
                return true;
            }

            // No action needed here, because touches are only intercepted to close the menu in
            // onInterceptTouchEvent.
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        // Shows the list only when the store returned at least one contact; otherwise shows
        // noData.
        if (contactModels.size()>0){
            phoneContactRecycler.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }else{
            phoneContactRecycler.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }
        FloatingActionButton addFromContact=(FloatingActionButton)root.findViewById(R.id.addFromContact);
        // Only addFromContact gets a listener here; menuListner acts on that id alone.
        addFromContact.setOnClickListener(menuListner);
        return root;
    }

    /**
     * Runs when the mode ends, including after mode.finish in onActionItemClicked. Shows the
     * floating menu again, empties selected, rebinds rows so checkboxes hide and call buttons
     * show, and clears menuActive.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        menu.setVisibility(View.VISIBLE);
        selected.clear();
        phoneContactRecycler.getAdapter().notifyDataSetChanged();
        menuActive=false;
    }

    /**
     * Runs when the mode starts and after each mode.invalidate. The select-all item reads "remove
     * all" when selected and contactModels have the same size. For example, 3 of 3 selected gives
     * "remove all"; 2 of 3 gives "select all".
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        menu.findItem(R.id.delete_context_contact).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.select_all_context_contact).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.unlock_context_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem item = menu.findItem(R.id.select_all_context_contact);
        if (selected.size()==contactModels.size()){
            item.setTitle(R.string.remove_all);
            item.setIcon(R.drawable.selected_icon);
        }else{
            item.setTitle(R.string.select_all);
            item.setIcon(R.drawable.select_icon);
        }
        return true;
    }

    /**
     * Always returns true, marking the tapped item as handled.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()){

            case R.id.unlock_context_image:{
                // Without WRITE_CONTACTS, only a toast is shown and the mode stays open with its
                // selection.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED){
                    // unlockcontact removes failed contacts from selected first, so the delete
                    // below covers only contacts written back to the address book.
                    unlockcontact(selected);
                    SyncStore appDatabase = getActivity().getIntent().getBooleanExtra("fromFake",false) ? new DataStoreHelper(getActivity()) : new AppDatabase(getActivity());
                    appDatabase.deleteContacts(selected);
                    contactModels=appDatabase.getContacts();
                    Collections.sort(contactModels);
                    appDatabase.close();
                    if (contactModels.size()>0){
                        phoneContactRecycler.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);
                        // Rebinds only when rows remain; with an empty list, the list view is
                        // hidden instead.
                        phoneContactRecycler.getAdapter().notifyDataSetChanged();
                    }else{
                        phoneContactRecycler.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                    // Ending the mode runs onDestroyActionMode, which clears selected and resets
                    // the rows.
                    mode.finish();
                }else
                    Toast.makeText(getActivity(),R.string.permission_not_granted,Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.select_all_context_contact:{
                // The current title decides the branch; onPrepareActionMode sets it to match
                // whether everything is selected.
                if (item.getTitle().toString().equals(getString(R.string.select_all))){
                    selected.clear();
                    // Fills selected with the same Contact objects the adapter binds, so contains
                    // finds every row.
                    selected.addAll(contactModels);
                    item.setTitle(R.string.remove_all);
                }else{
                    selected.clear();
                    item.setTitle(R.string.select_all);
                }
                // invalidate calls onPrepareActionMode again, which updates the title and the
                // icon.
                mode.invalidate();
                phoneContactRecycler.getAdapter().notifyDataSetChanged();
                break;
            }
            // Deletes the selected contacts from the store only. Unlike unlock, it writes nothing
            // back to the address book.
            case R.id.delete_context_contact: {
                final SyncStore appDatabase = getActivity().getIntent().getBooleanExtra("fromFake",false) ? new DataStoreHelper(getActivity()) : new AppDatabase(getActivity());
                appDatabase.deleteContacts(selected);

                contactModels = appDatabase.getContacts();
                Collections.sort(contactModels);
                appDatabase.close();
                if (contactModels.size() > 0) {
                    phoneContactRecycler.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    phoneContactRecycler.getAdapter().notifyDataSetChanged();
                } else {
                    phoneContactRecycler.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
                mode.finish();
                break;
            }
        }
        return true;
    }


    /**
     * Reads contactModels directly, so callers must call notifyDataSetChanged after replacing or
     * changing that list. Also supplies the fast scroller's section labels.
     */
    public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionTextProvider {

        public ContactAdapter() {

        }

        // Section letter shown by the fast scroller
        @Override
        public String getSectionText(int position) {
            // Starred contacts show the star string in the fast scroller; all others show the
            // first letter of their name.
            if (contactModels.get(position).getStarred()>0){
                return getString(R.string.star_icon);
            }
                return firstLetter(contactModels.get(position).getDisplayName());
        }

        @Override
        public int getItemCount() {
            return contactModels.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderParam, int i) {
            // onCreateViewHolder only makes ContactViewHolder instances, so this cast holds.
            ContactViewHolder holder= (ContactViewHolder) holderParam;
            Contact contact = contactModels.get(i);
            holder.contactNameView.setText(contact.getDisplayName());
            // A translucent placeholder is set first; the photo or generated avatar below replaces
            // it.
            holder.contactPicView.setImageDrawable(new ColorDrawable(Color.parseColor("#61000000")));
            holder.parentView.setOnClickListener(onClickListner);
            holder.parentView.setOnLongClickListener(onLongClickListener);
            // Tags on the row and on both buttons carry the position, which the shared listeners
            // use to find the contact.
            holder.parentView.setTag(i);
            holder.callView.setOnClickListener(callAndMsgclickListner);
            holder.msgView.setOnClickListener(callAndMsgclickListner);
            holder.callView.setTag(i);
            holder.msgView.setTag(i);
            // Hides the container of the call and message buttons while the action mode is active.
            if (menuActive) {
                ((ViewGroup) holder.callView.getParent()).setVisibility(View.GONE);
            } else {
                ((ViewGroup) holder.callView.getParent()).setVisibility(View.VISIBLE);
            }
            // Decides the section header for the row. Row 0 always shows its header. Starred rows
            // after row 0 hide it. Any other row shows its first letter only when it differs from
            // the previous row's letter. For example, "Anna", "Adam", "Bob" show A, nothing, B.
            if (i == 0) {
                if (contactModels.get(i).getStarred() > 0) {
                    holder.startIdView.setText(getString(R.string.star_icon));
                    holder.startIdView.setVisibility(View.VISIBLE);
                } else {
                    holder.startIdView.setText(firstLetter(contactModels.get(i).getDisplayName()));
                    holder.startIdView.setVisibility(View.VISIBLE);
                }
            } else if (i > 0 && contactModels.get(i).getStarred() > 0) {
                holder.startIdView.setVisibility(View.INVISIBLE);
            } else {
                if (i < contactModels.size()) {
                    int compare = firstLetter(contactModels.get(i - 1).getDisplayName()).compareTo(firstLetter(contactModels.get(i).getDisplayName()));
                    if (compare > 0) {
                        holder.startIdView.setText(firstLetter(contactModels.get(i).getDisplayName()));
                        holder.startIdView.setVisibility(View.VISIBLE);
                    } else if (compare == 0) {
                        holder.startIdView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.startIdView.setText(firstLetter(contactModels.get(i).getDisplayName()));
                        holder.startIdView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (i == 0) {
                        holder.startIdView.setText(contactModels.get(i).getDisplayName().substring(0, 1));
                        holder.startIdView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Loads a stored photo with Glide. Without a photo, it draws a 30 dp circle avatar
            // whose color comes from the display name's hash.
            if (contact.getPhoto() != null) {
                com.bumptech.glide.Glide.with(getActivity()).load(contactModels.get(i).getPhoto()).dontAnimate().into(holder.contactPicView);
            } else
                holder.contactPicView.setImageBitmap(generateCircleBitmap(getContext(),getMaterialColor(contactModels.get(i).getDisplayName()), 30, contactModels.get(i).getDisplayName()));
            // With several numbers, shows the first number and a count of the rest. For example,
            // three numbers give "first + 2".
            if (contact.getPhoneNumbers().size()>1){
                holder.contactNumberView.setText(((PhoneNumber) contact.getPhoneNumbers().get(0)).getNumber()+" + "+(contact.getPhoneNumbers().size()-1));
            }else if (contact.getPhoneNumbers().size()>0){
                holder.contactNumberView.setText(((PhoneNumber) contact.getPhoneNumbers().get(0)).getNumber());
            }else{
                holder.contactNumberView.setText("");
            }

            // A checkbox is visible exactly for the contacts in selected.
            if (selected.contains(contact)){
                holder.checkboxView.setVisibility(View.VISIBLE);
            }else{
                holder.checkboxView.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflating with a null parent means the row root's layout_ attributes are not applied
            // by the inflater.
            return new ContactViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.phone_contact_view_holder,null,false));
        }

        /**
         * Caches the row's child views. The parent and checkbox ids are taken from the material
         * library's R class.
         */
        class ContactViewHolder extends RecyclerView.ViewHolder {
            TextViewPlus startIdView;
            TextViewPlus contactNameView;
            TextViewPlus callView;
            TextViewPlus msgView;
            CircleImageView contactPicView;
            RelativeLayout parentView;
            TextViewPlus contactNumberView;
            TextViewPlus checkboxView;
            public ContactViewHolder(@NonNull View itemView) {
                super(itemView);
                startIdView=itemView.findViewById(R.id.startId);
                contactNameView=itemView.findViewById(R.id.contactName);
                callView=itemView.findViewById(R.id.call);
                msgView=itemView.findViewById(R.id.msg);
                contactPicView=itemView.findViewById(R.id.contPic);
                parentView=itemView.findViewById(com.google.android.material.R.id.parent);
                contactNumberView=itemView.findViewById(R.id.contactNumber);
                checkboxView=itemView.findViewById(com.google.android.material.R.id.checkbox);
            }
        }
    }

    /** The upper-case first letter of a name, or "" for a contact without a name. */
    public static String firstLetter(String name) {
        // Returns "" for a null or empty name; otherwise returns the first char upper-cased. For
        // example, "bob" gives "B".
        return name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
    }

    // Draws a filled circle with the upper-case first letter of the text in its center
    public static Bitmap generateCircleBitmap(Context context, int hexValueColor, float dp, String text) {
        // Uses the system display metrics, with size = dp × densityDpi / 160. For example, 30 dp
        // at 480 dpi gives 90 px and a radius of 45.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        float size = dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        float r = size / 2f;
        int px = (int) size;
        Bitmap output = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // A transparent fill keeps the corners outside the circle clear.
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(hexValueColor);
        canvas.drawCircle(r, r, r, paint);
        if (null != text && text.length() > 0) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            // This size is used only to measure the character; the text is then drawn at a fixed
            // 50 px, whatever the bitmap size.
            paint.setTextSize(2 * r);
            // The typeface comes from the application's font map under this file name.
            Typeface typeface = (Typeface) CalculatorApplication.getInstance().fonts.get("MoareLightDemo.ttf");
            paint.setTypeface(typeface);
            Rect areaRect = new Rect();
            String firstChar = text.substring(0, 1);
            paint.getTextBounds(firstChar, 0, firstChar.length(), areaRect);
            paint.setTextSize(50);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            int x = canvas.getWidth() / 2;
            // Centers the glyph vertically: the baseline is the center minus half of (descent +
            // ascent). For example, with ascent -46 and descent 12, y is height/2 + 17.
            float y = canvas.getHeight() / 2 - ((paint.descent() + paint.ascent()) / 2);
            canvas.drawText(firstChar.toUpperCase(), x, y, paint);
        }
        return output;
    }

    /**
     * Seventeen ARGB colors; getMaterialColor indexes into them.
     */
    private static List<Integer> materialColors = Arrays.asList(
            0xffe57373,
            0xfff06292,
            0xffba68c8,
            0xff9575cd,
            0xff7986cb,
            0xff64b5f6,
            0xff4fc3f7,
            0xff4dd0e1,
            0xff4db6ac,
            0xff81c784,
            0xffaed581,
            0xffff8a65,
            0xffd4e157,
            0xffffd54f,
            0xffffb74d,
            0xffa1887f,
            0xff90a4ae
    );

    /**
     * The same key always gives the same color, because the index is the key's hash code modulo
     * 17. For example, a hash of 40 gives 40 % 17 = 6, which is 0xff4fc3f7.
     */
    public static int getMaterialColor(Object key) {
        return materialColors.get(Math.abs(key.hashCode()) % materialColors.size());
    }
}
