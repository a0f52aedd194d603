/*
 * Robolectric tests of hiding phone contacts in the vault: a fake contacts provider feeds the
 * picker, and chosen contacts are stored in the vault database and deleted from the phone. The
 * vault list can then call, message, unhide or delete them. phone() installs Table cursors on the
 * shadow resolver, vault() unlocks with the real or decoy PIN, and hide() runs the picker round
 * trip, handing its result back to the vault by hand. list() measures and lays out a RecyclerView
 * so its rows exist as children, and tests call it again after each change before looking rows up
 * by text. written() reads what unhiding sent to the phone from the resolver's recorded batch
 * operations.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnedex.calculator.contactselector.ContactSelectorActivity;
import com.garnedex.calculator.fragments.ContactLock;
import com.garnedex.myapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.data.AppDatabase;
import app.data.DataStoreHelper;
import app.util.AppUtils;
import contact.Contact;
import contact.PhoneNumber;
import note.Note;
import phone.MessageThread;

/** The vault's drawer item "contacts": picking, hiding, calling, unhiding and deleting contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** A table of the phone's contacts provider: a query keeps the rows that begin with its arguments. */
    private static class Table extends RoboCursor {
        /**
         * The full row set; every query filters these afresh rather than the previous query's
         * results.
         */
        private final Object[][] rows;

        Table(String[] columns, Object[]... rows) {
            setColumnNames(Arrays.asList(columns));
            this.rows = rows;
            setResults(rows);
        }

        /**
         * Each URI keeps one Table for every query, so matching is redone on each call: argument i
         * must equal column i, and the selection text is ignored. With args {"7"} the phone table
         * keeps both of Ann's rows; with null args every row is kept.
         */
        @Override
        public void setQuery(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            super.setQuery(uri, projection, selection, args, sortOrder);
            List<Object[]> kept = new ArrayList<>();
            for (Object[] row : rows) {
                boolean match = true;
                for (int i = 0; args != null && i < args.length; i++) {
                    // A row is kept only when every argument matches its column.
                    match &= args[i].equals(row[i]);
                }
                if (match) {
                    kept.add(row);
                }
            }
            setResults(kept.toArray(new Object[0][]));
            // Rewinds before the first row, so a reader's first moveToNext lands on row 0 even on
            // a cursor read before.
            moveToPosition(-1);
        }
    }

    /**
     * Bytes served as Ann's photo, checked against what the picker loads and what unhiding writes
     * back.
     */
    private static final byte[] PHOTO = {1, 2, 3};

    /** The phone: Ann (two numbers and every detail), Bob, Abe (one number each), Cy (none). */
    private static ShadowContentResolver phone() {
        // Each table's first column is its match key for query args: _id for contacts and
        // contact_id for the data tables, so a lookup by contact id keeps that contact's rows.
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.setCursor(ContactsContract.Contacts.CONTENT_URI, new Table(
                new String[]{"_id", "display_name", "has_phone_number"}, new Object[]{"7", "Ann", "1"},
                new Object[]{"8", "Bob", "1"}, new Object[]{"9", "Cy", "0"}, new Object[]{"10", "Abe", "1"}));
        resolver.setCursor(CommonDataKinds.Phone.CONTENT_URI, new Table(
                new String[]{"contact_id", "data1", "data2"}, new Object[]{"7", "555 111", "2"},
                new Object[]{"7", "(555) 222", "1"}, new Object[]{"8", "555-333", "2"}, new Object[]{"10", "555444", "2"}));
        resolver.setCursor(CommonDataKinds.Email.CONTENT_URI, new Table(
                new String[]{"contact_id", "data1", "data2"}, new Object[]{"7", "ann@x.org", "1"}));
        // Ann's generic data rows carry a mimetype per row, so one table serves her note, postal
        // address, IM and organization queries.
        resolver.setCursor(ContactsContract.Data.CONTENT_URI, new Table(
                new String[]{"contact_id", "mimetype", "data1", "data2", "data4", "data5", "data7", "data8", "data9", "data10"},
                new Object[]{"7", CommonDataKinds.Note.CONTENT_ITEM_TYPE, "likes tea", null, null, null, null, null, null, null},
                new Object[]{"7", CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, null, "1", "1 Road", null, "Town", null, null, null},
                new Object[]{"7", CommonDataKinds.Im.CONTENT_ITEM_TYPE, "ann_im", "3", null, null, null, null, null, null},
                new Object[]{"7", CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "Acme", "1", "Boss", null, null, null, null, null}));
        // Only contact 7 has a photo URI; it returns a single row whose data15 column holds the
        // PHOTO bytes.
        resolver.setCursor(Uri.parse("content://com.android.contacts/contacts/7/photo"),
                new Table(new String[]{"data15"}, new Object[]{PHOTO}));
        // Returned so tests can read the delete statements and batch operations the app sends.
        return resolver;
    }

    /** The vault that the PIN opens; 5678 is the decoy PIN. */
    private static Activity vault(String pin) throws Exception {
        // The real PIN is set to 1234 before the decoy is saved, and unlock then types the given
        // PIN to reach the matching vault.
        AppStart.setUp("1234");
        AppUtils.saveString(RuntimeEnvironment.getApplication(), "FAKE_PASSWORD", "5678");
        return new AppStart().unlock(pin);
    }

    /** Opens the drawer item "contacts". */
    private static ContactLock contacts(Activity vault) {
        // VaultHelper.drawer returns the fragment that the drawer item shows, and the contacts
        // item's fragment is a ContactLock.
        return (ContactLock) VaultHelper.drawer(vault, R.id.contactLock);
    }

    /** Starts the picker from the contacts screen's add button. */
    private static ContactSelectorActivity picker(Activity vault, ContactLock lock) {
        // Makes AsyncTasks run inline on the calling thread, so any loading they do has finished
        // before the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        lock.getView().findViewById(R.id.addFromContact).performClick();
        // peek leaves the intent queued; hide takes it later with getNextStartedActivity to
        // deliver the picker's result against it.
        Intent intent = shadowOf(vault).peekNextStartedActivityForResult().intent;
        ContactSelectorActivity picker = Robolectric.buildActivity(ContactSelectorActivity.class, intent).setup().get();
        // Runs work the picker posted during setup, so its list is filled before it is read.
        ShadowLooper.idleMainLooper();
        return picker;
    }

    /** The contact list under root, laid out. */
    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Exact 480 by 2000 pixels give enough height for every fixture contact to be bound as a
        // child row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Only bound children are searched, so the list must be laid out first; returns null when no
     * child has a view labelled name.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.press(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Hides the named contacts through the picker and returns the vault's contact list. */
    private static RecyclerView hide(Activity vault, ContactLock lock, String... names) {
        ContactSelectorActivity picker = picker(vault, lock);
        RecyclerView list = list(picker.findViewById(R.id.contaner));
        for (String name : names) {
            // Rows are clicked in the order given, and the phone deletes later follow this order
            // rather than the sorted one.
            row(list, name).performClick();
        }
        picker.findViewById(R.id.selectfab).performClick();
        // The shadow does not deliver results itself, so the picker's result code and intent are
        // handed to the vault against the queued request.
        shadowOf(vault).receiveResult(shadowOf(vault).getNextStartedActivity(),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The vault list is laid out again because hiding changed its rows.
        return list(lock.getView());
    }

    /** Presses an item of the selection mode's bar, found by its title. */
    private static void action(Activity vault, String title) {
        // Bar items are matched by a content description equal to the title.
        find(vault.getWindow().getDecorView(), title).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String label) {
        // String.valueOf turns a missing description into text, so the comparison never meets
        // null.
        if (label.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What the last batch wrote to the phone's contacts: "kind value" per data row. */
    private static List<String> written(ShadowContentResolver resolver) {
        List<String> rows = new ArrayList<>();
        // A made-up result for the raw-contact insert, so back references in later operations
        // resolve to raw contact 1.
        ContentProviderResult[] raw = {new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/1"))};
        for (ContentProviderOperation operation : resolver.getContentProviderOperations(ContactsContract.AUTHORITY)) {
            // Index 1 lets each operation refer back to result 0, the raw contact.
            ContentValues values = operation.resolveValueBackReferences(raw, 1);
            String mime = values.getAsString("mimetype");
            // Operations without a mimetype, such as the raw-contact insert itself, are skipped.
            if (mime != null) {
                // The kind is the mimetype after its slash, for example phone_v2. The value is the
                // data15 bytes when present, else data1, else data4, which is how a company and a
                // title come out as two organization rows.
                rows.add(mime.substring(mime.indexOf('/') + 1) + " " + (values.containsKey("data15")
                        ? Arrays.toString(values.getAsByteArray("data15"))
                        : values.getAsString(values.containsKey("data1") ? "data1" : "data4")));
            }
        }
        return rows;
    }

    private static String names(List<Contact> contacts) {
        StringBuilder names = new StringBuilder();
        for (Contact contact : contacts) {
            names.append(contact.getName()).append(' ');
        }
        // trim drops the trailing space, and an empty list gives an empty string.
        return names.toString().trim();
    }

    private static String section(RecyclerView list, String name) {
        TextView letter = row(list, name).findViewById(R.id.startId);
        // A hidden letter means the row continues the previous row's letter, and it reads as
        // empty.
        return letter.getVisibility() == View.VISIBLE ? letter.getText().toString() : "";
    }

    @Test
    public void pickerListsSearchesAndReturnsTheChosenContacts() throws Exception {
        phone();
        Activity vault = vault("1234");
        ContactSelectorActivity picker = picker(vault, contacts(vault));
        RecyclerView list = list(picker.findViewById(R.id.contaner));
        // All four phone contacts are listed, including Cy, who has no number.
        assertEquals(4, list.getAdapter().getItemCount());
        // A contact with two numbers shows the first one followed by "+ 1".
        assertEquals("555 111 + 1", ((TextView) row(list, "Ann").findViewById(R.id.contactNumber)).getText().toString());
        SearchView search = (SearchView) ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search_contact).getActionView();
        // The filter ignores case, so "BO" keeps only Bob.
        search.setQuery("BO", false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("", false);
        // The list is laid out again because clearing the filter rebinds all four rows.
        list = list(picker.findViewById(R.id.contaner));
        assertEquals(4, list.getAdapter().getItemCount());

        row(list, "Ann").performClick();
        // A click on a row marks it as chosen by showing its checkbox.
        assertEquals(View.VISIBLE, row(list, "Ann").findViewById(R.id.checkbox).getVisibility());
        picker.findViewById(R.id.selectfab).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen contact is left in CalculatorApplication's items, loaded with details from
        // every fake table.
        assertEquals(1, CalculatorApplication.getInstance().getItems().size());
        Contact ann = (Contact) CalculatorApplication.getInstance().getItems().get(0);
        assertEquals("ann@x.org", ann.getEmails().get(0).getEmail());
        assertEquals("likes tea", ann.getNote());
        // The address joins the non-null street and city columns, each ending in a newline.
        assertEquals("1 Road\nTown\n", ann.getAddresses().get(0).getAddress());
        assertEquals("ann_im", ann.getIms().get(0).getIm());
        assertEquals("Acme", ann.getCompany());
        assertEquals("Boss", ann.getJobTitle());
        assertArrayEquals(PHOTO, ann.getPhoto());
    }

    @Test
    public void pickerAsksToReadContactsAndARefusalShowsTheMessage() throws Exception {
        phone();
        Activity vault = vault("1234");
        // READ_CONTACTS is denied before the picker opens, so it has to ask and show no list yet.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        ContactSelectorActivity picker = picker(vault, contacts(vault));
        String[] asked = shadowOf(picker).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, asked);
        assertNull(picker.findViewById(R.id.recyclerView));

        // A denied result shows the toast and swaps the contact container for the not_granted
        // view.
        picker.onRequestPermissionsResult(1231, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission to read contacts was denied", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.not_granted).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.contaner).getVisibility());

        // Granting afterwards loads the list without reopening the picker.
        picker.onRequestPermissionsResult(1231, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(4, list(picker.findViewById(R.id.contaner)).getAdapter().getItemCount());
    }

    @Test
    public void hidingStoresTheContactsSortedWithSectionsAndRemovesThemFromThePhone() throws Exception {
        ShadowContentResolver resolver = phone();
        Activity vault = vault("1234");
        // Contacts are picked in the order Bob, Ann, Abe, but the vault stores them sorted by
        // name.
        RecyclerView list = hide(vault, contacts(vault), "Bob", "Ann", "Abe");
        assertEquals("Abe Ann Bob", names(new AppDatabase(vault).getContacts()));
        // Only the first row of each letter shows it: Abe gets A, Ann shares it and shows nothing,
        // and Bob starts B.
        assertEquals("A", section(list, "Abe"));
        assertEquals("", section(list, "Ann"));
        assertEquals("B", section(list, "Bob"));
        // Bob has no photo row in the fake phone, yet his picture view still holds a bitmap
        // drawable.
        assertTrue(((ImageView) row(list, "Bob").findViewById(R.id.contPic)).getDrawable() instanceof BitmapDrawable);
        // The stored number loses its separators, so "555-333" shows as "555333".
        assertEquals("555333", ((TextView) row(list, "Bob").findViewById(R.id.contactNumber)).getText().toString());

        List<String> removed = new ArrayList<>();
        // Each hidden contact is removed with one delete on RawContacts, whose first selection
        // argument is the contact id.
        for (ShadowContentResolver.DeleteStatement delete : resolver.getDeleteStatements()) {
            assertEquals(ContactsContract.RawContacts.CONTENT_URI, delete.getUri());
            removed.add(delete.getSelectionArgs()[0]);
        }
        // The delete order follows the click order (8, 7, 10), not the sorted order.
        assertEquals(Arrays.asList("8", "7", "10"), removed);
    }

    @Test
    public void withoutLeaveToWriteContactsHidingKeepsThemOnThePhone() throws Exception {
        ShadowContentResolver resolver = phone();
        Activity vault = vault("1234");
        // Without WRITE_CONTACTS the contact is still stored in the vault, but no delete reaches
        // the phone.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        hide(vault, contacts(vault), "Bob");
        assertEquals("Bob", names(new AppDatabase(vault).getContacts()));
        assertTrue(resolver.getDeleteStatements().isEmpty());
    }

    @Test
    public void callDialsTheFirstNumberAndMessageOpensSmsAskingWhichNumber() throws Exception {
        phone();
        Activity vault = vault("1234");
        RecyclerView list = hide(vault, contacts(vault), "Ann", "Bob");
        row(list, "Bob").findViewById(R.id.msg).performClick();
        Intent sms = shadowOf(vault).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // Messaging a one-number contact opens the sms: URI straight away, with the digits only.
        assertEquals("sms:555333", sms.getDataString());

        row(list, "Ann").findViewById(R.id.call).performClick();
        Intent dial = shadowOf(vault).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Calling dials the first number as it is stored in the vault database.
        assertEquals(Uri.parse("tel:" + ((Contact) new AppDatabase(vault).getContacts().get(0)).getNumbers().get(0).getNumber()), dial.getData());

        row(list, "Ann").findViewById(R.id.msg).performClick();
        AlertDialog which = ShadowAlertDialog.getLatestAlertDialog();
        // A contact with two numbers is asked which one to use; item 1 picks the second stored
        // number.
        assertEquals(2, which.getListView().getAdapter().getCount());
        shadowOf(which).clickOnItem(1);
        PhoneNumber second = ((Contact) new AppDatabase(vault).getContacts().get(0)).getNumbers().get(1);
        assertEquals("sms:" + second.getNumber(), shadowOf(vault).getNextStartedActivity().getDataString());
    }

    @Test
    public void aContactWithoutNumbersCanNeitherBeCalledNorMessaged() throws Exception {
        phone();
        Activity vault = vault("1234");
        RecyclerView list = hide(vault, contacts(vault), "Cy");
        row(list, "Cy").findViewById(R.id.call).performClick();
        row(list, "Cy").findViewById(R.id.msg).performClick();
        // Neither the call button nor the message button starts anything for a contact with no
        // numbers; each shows a toast instead.
        assertNull(shadowOf(vault).getNextStartedActivity());
        assertEquals("This contact has no phone number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aContactWithoutNumbersShowsNoNumberInAReusedRow() throws Exception {
        phone();
        Activity vault = vault("1234");
        RecyclerView list = hide(vault, contacts(vault), "Abe", "Cy");
        // Deleting Abe moves Cy up, so Cy may be bound into a row that last showed a number, and
        // that text must be reset to empty.
        row(list, "Abe").performLongClick();
        action(vault, "Delete");
        assertEquals("", ((TextView) row(list(list), "Cy").findViewById(R.id.contactNumber)).getText().toString());
    }

    @Test
    public void unhideWritesTheSelectedContactBackToThePhoneAndRemovesItFromTheVault() throws Exception {
        ShadowContentResolver resolver = phone();
        Activity vault = vault("1234");
        RecyclerView list = hide(vault, contacts(vault), "Ann", "Bob");
        row(list, "Ann").performLongClick();
        action(vault, "Unhide");
        List<String> written = written(resolver);
        // Sorted because only which rows are written is checked, not their order; numbers go back
        // without separators.
        Collections.sort(written);
        assertEquals(Arrays.asList("email_v2 ann@x.org", "im ann_im", "name Ann", "note likes tea",
                "organization Acme", "organization Boss", "phone_v2 555111", "phone_v2 555222",
                "photo [1, 2, 3]", "postal-address_v2 1 Road\nTown\n"), written);
        // Only the unhidden contact leaves the vault, and the list shrinks to match.
        assertEquals("Bob", names(new AppDatabase(vault).getContacts()));
        assertEquals(1, list(list).getAdapter().getItemCount());
    }

    @Test
    public void aContactThatThePhoneRefusesStaysInTheVault() throws Exception {
        phone();
        Activity vault = vault("1234");
        RecyclerView list = hide(vault, contacts(vault), "Ann", "Bob");
        // From here on, a batch sent to the contacts authority throws
        // OperationApplicationException.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
                    throws OperationApplicationException {
                throw new OperationApplicationException("refused");
            }
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
        });
        row(list, "Ann").performLongClick();
        action(vault, "Unhide");
        // A refused batch leaves both contacts in the database and in the list.
        assertEquals("Ann Bob", names(new AppDatabase(vault).getContacts()));
        assertEquals(2, list(list).getAdapter().getItemCount());
    }

    @Test
    public void aNamelessContactIsListedSearchedAndHiddenAndARecreatedPickerListsEachOnce() throws Exception {
        // The contacts table is replaced by a nameless contact (id 11) and Bob.
        phone().setCursor(ContactsContract.Contacts.CONTENT_URI, new Table(new String[]{"_id", "display_name", "has_phone_number"},
                new Object[]{"11", null, "0"}, new Object[]{"8", "Bob", "1"}));
        Activity vault = vault("1234");
        ContactLock lock = contacts(vault);
        ContactSelectorActivity picker = picker(vault, lock);
        Fragment selector = picker.getSupportFragmentManager().findFragmentById(R.id.contaner);
        // Detaching and attaching the selector rebuilds its view, and the rebuilt list must still
        // show each contact once: two rows, not four.
        picker.getSupportFragmentManager().beginTransaction().detach(selector).commitNow();
        picker.getSupportFragmentManager().beginTransaction().attach(selector).commitNow();
        ShadowLooper.idleMainLooper();
        RecyclerView list = list(picker.findViewById(R.id.contaner));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("B", section(list, "Bob"));
        SearchView search = (SearchView) ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search_contact).getActionView();
        // "b" matches only Bob, since the nameless contact has no name to match.
        search.setQuery("b", false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("", false);
        // The first row is the nameless contact, as the empty stored name asserted below shows.
        list(list).getChildAt(0).performClick();
        picker.findViewById(R.id.selectfab).performClick();
        shadowOf(vault).receiveResult(shadowOf(vault).getNextStartedActivity(),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(1, list(lock.getView()).getAdapter().getItemCount());
        assertEquals("", names(new AppDatabase(vault).getContacts()));
    }

    @Test
    public void selectAllTogglesAndUnhidingNeedsLeaveToWriteContacts() throws Exception {
        ShadowContentResolver resolver = phone();
        Activity vault = vault("1234");
        ContactLock lock = contacts(vault);
        RecyclerView list = hide(vault, lock, "Ann", "Bob");
        row(list, "Ann").performLongClick();
        // A long click starts selection; Select All then Remove All clears every checkbox.
        action(vault, "Select All");
        action(vault, "Remove All");
        list(list);
        assertEquals(View.GONE, row(list, "Ann").findViewById(R.id.checkbox).getVisibility());
        action(vault, "Select All");
        list(list);
        assertEquals(View.VISIBLE, row(list, "Bob").findViewById(R.id.checkbox).getVisibility());

        // With WRITE_CONTACTS denied, Unhide only shows a toast and both contacts stay.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        action(vault, "Unhide");
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        assertEquals(2, new AppDatabase(vault).getContacts().size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // Once the permission is granted, Unhide writes the selected contacts back and empties the
        // vault, so the noData view shows.
        action(vault, "Unhide");
        assertEquals("name Bob", written(resolver).get(0));
        assertEquals(0, new AppDatabase(vault).getContacts().size());
        assertEquals(View.VISIBLE, lock.getView().findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void deleteRemovesTheSelectedContactsFromTheVaultOnly() throws Exception {
        ShadowContentResolver resolver = phone();
        Activity vault = vault("1234");
        RecyclerView list = hide(vault, contacts(vault), "Ann", "Bob", "Abe");
        // The long click starts selection with Ann, and a plain click then adds Bob.
        row(list, "Ann").performLongClick();
        row(list, "Bob").performClick();
        action(vault, "Delete");
        assertEquals("Abe", names(new AppDatabase(vault).getContacts()));
        // Deleting touches only the vault; no batch is written to the phone.
        assertTrue(written(resolver).isEmpty());
        assertEquals(1, list(list).getAdapter().getItemCount());
    }

    /** The first row the query gives, its columns joined by spaces. */
    private static String row(DataStoreHelper store, String query) {
        // The query must return a row; every column is read as a string and the values are joined
        // with spaces.
        try (Cursor cursor = store.getReadableDatabase().rawQuery(query, null)) {
            cursor.moveToFirst();
            StringBuilder row = new StringBuilder(cursor.getString(0));
            for (int i = 1; i < cursor.getColumnCount(); i++) {
                row.append(" ").append(cursor.getString(i));
            }
            return row.toString();
        }
    }

    @Test
    public void decoyStoreUpgradeKeepsThreadsMessagesCallLogsAndNotes() throws Exception {
        DataStoreHelper store = new DataStoreHelper(RuntimeEnvironment.getApplication());
        // Builds a store at version 27 from raw inserts, so opening it through DataStoreHelper
        // must upgrade the data and keep it.
        VaultHelper.olderStore(store, 27,
                "insert into contacts (id, name) values (1, 'Zed'), (2, 'Amy')",
                "insert into number (id, contactId, number) values (5, '1', '555')",
                "insert into sms (id, contactId, numberId, contactname, last_message) values (3, '1', '5', 'Zed', 'hi')",
                "insert into messages (sms_id, msg, contactid, numberId, date) values ('3', 'hi', '1', '5', 42)",
                "insert into calllogs (callNumber, contactId, dateLong) values ('555', '1', 1700000000000)",
                "insert into notes (msg, font, background) values ('memo', 'serif', '#FFF9C4')");
        // Index 1 is Zed because the contacts come back sorted by name, with Amy first.
        Contact zed = (Contact) store.getContacts().get(1);
        MessageThread thread = store.getOrCreateThread(zed, zed.getNumbers().get(0));
        // The existing thread 3 and its last message are reused rather than a new thread being
        // created.
        assertEquals("3 hi", thread.getId() + " " + thread.getLastMessage());
        assertEquals("hi 1 5 42", row(store, "select msg, contactid, numberId, date from messages where sms_id = '3'"));
        assertEquals("1700000000000 1", row(store, "select dateLong, contactId from calllogs"));
        Note note = (Note) store.getNotes().get(0);
        assertEquals("serif #FFF9C4", note.getFont() + " " + note.getBackground());
    }

    @Test
    public void theDecoyVaultKeepsItsOwnContacts() throws Exception {
        ShadowContentResolver resolver = phone();
        Contact real = new Contact();
        real.setName("Real");
        new AppDatabase(RuntimeEnvironment.getApplication()).saveContacts(new ArrayList<>(Arrays.asList(real)));
        // A contact saved through AppDatabase belongs to the real vault; the decoy PIN opens a
        // vault that must not show it.
        Activity vault = vault("5678");
        assertTrue(vault.getIntent().getBooleanExtra("fromFake", false));
        ContactLock lock = contacts(vault);
        assertEquals(View.VISIBLE, lock.getView().findViewById(R.id.noData).getVisibility());

        RecyclerView list = hide(vault, lock, "Ann", "Bob", "Abe");
        // The decoy vault keeps its contacts in DataStoreHelper's store, sorted as the real vault
        // does.
        assertEquals("Abe Ann Bob", names(new DataStoreHelper(vault).getContacts()));
        row(list, "Ann").performLongClick();
        action(vault, "Unhide");
        assertEquals("name Ann", written(resolver).get(0));
        row(list(list), "Bob").performLongClick();
        action(vault, "Delete");
        assertEquals("Abe", names(new DataStoreHelper(vault).getContacts()));
        // Unhiding and deleting in the decoy vault leave the real vault's contact untouched.
        assertEquals("Real", names(new AppDatabase(vault).getContacts()));
    }
}
