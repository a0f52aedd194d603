package com.garnedex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garnedex.calculator.contactselector.ContactSelectorActivity;
import com.garnedex.calculator.fragments.ContactLock;
import com.garnedex.myapplication.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.AppDatabase;
import app.util.AppUtils;
import contact.Contact;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** A table of the phone's contacts provider: a query keeps the rows that begin with its arguments. */
    private static class Table extends RoboCursor {
        private final Object[][] rows;

        Table(String[] columns, Object[]... rows) {
            setColumnNames(Arrays.asList(columns));
            this.rows = rows;
            setResults(rows);
        }

        @Override
        public void setQuery(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            super.setQuery(uri, projection, selection, args, sortOrder);
            List<Object[]> kept = new ArrayList<>();
            for (Object[] row : rows) {
                boolean match = true;
                for (int i = 0; args != null && i < args.length; i++) {
                    match &= args[i].equals(row[i]);
                }
                if (match) {
                    kept.add(row);
                }
            }
            setResults(kept.toArray(new Object[0][]));
            moveToPosition(-1);
        }
    }

    private static final byte[] PHOTO = {1, 2, 3};

    /** Ann (two numbers, email, note, address, IM, company, photo) and Bob (one number). */
    private static ShadowContentResolver phone() {
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.setCursor(ContactsContract.Contacts.CONTENT_URI, new Table(
                new String[]{"_id", "display_name", "has_phone_number"},
                new Object[]{"7", "Ann", "1"}, new Object[]{"8", "Bob", "1"}));
        resolver.setCursor(CommonDataKinds.Phone.CONTENT_URI, new Table(
                new String[]{"contact_id", "data1", "data2"},
                new Object[]{"7", "555 111", "2"}, new Object[]{"7", "555-222", "1"},
                new Object[]{"8", "555 333", "2"}));
        resolver.setCursor(CommonDataKinds.Email.CONTENT_URI, new Table(
                new String[]{"contact_id", "data1", "data2"}, new Object[]{"7", "ann@x.org", "1"}));
        resolver.setCursor(ContactsContract.Data.CONTENT_URI, new Table(
                new String[]{"contact_id", "mimetype", "data1", "data2", "data4", "data5", "data7", "data8", "data9", "data10"},
                new Object[]{"7", CommonDataKinds.Note.CONTENT_ITEM_TYPE, "likes tea", null, null, null, null, null, null, null},
                new Object[]{"7", CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, null, "1", "1 Road", null, "Town", null, null, null},
                new Object[]{"7", CommonDataKinds.Im.CONTENT_ITEM_TYPE, "ann_im", "3", null, null, null, null, null, null},
                new Object[]{"7", CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "Acme", "1", "Boss", null, null, null, null, null}));
        resolver.setCursor(Uri.parse("content://com.android.contacts/contacts/7/photo"),
                new Table(new String[]{"data15"}, new Object[]{PHOTO}));
        return resolver;
    }

    private static Activity vault(String pin) throws Exception {
        AppStart.setUp("1234");
        AppUtils.saveString(RuntimeEnvironment.getApplication(), "FAKE_PASSWORD", "5678");
        return new AppStart().unlock(pin);
    }

    /** Opens the drawer item "contacts". */
    private static ContactLock contacts(Activity vault) {
        ((NavigationView) vault.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.contactLock, 0);
        ShadowLooper.idleMainLooper();
        return (ContactLock) ((FragmentActivity) vault).getSupportFragmentManager().findFragmentById(R.id.activity_main);
    }

    /** Starts the picker from the contacts screen's add button. */
    private static ActivityController<ContactSelectorActivity> picker(Activity vault, ContactLock lock) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        lock.getView().findViewById(R.id.addFromContact).performClick();
        Intent intent = shadowOf(vault).peekNextStartedActivityForResult().intent;
        ActivityController<ContactSelectorActivity> controller = Robolectric.buildActivity(ContactSelectorActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.press(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void pickedContactsAreHiddenFromThePhone() throws Exception {
        ShadowContentResolver resolver = phone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Activity vault = vault("1234");
        ContactLock lock = contacts(vault);
        ActivityController<ContactSelectorActivity> controller = picker(vault, lock);
        ContactSelectorActivity picker = controller.get();
        RecyclerView list = list(picker.findViewById(R.id.contaner));
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, "Ann").performClick();
        picker.findViewById(R.id.selectfab).performClick();
        assertTrue(picker.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(vault).getNextStartedActivityForResult();
        shadowOf(vault).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();

        List<Contact> hidden = new AppDatabase(vault).getFolders();
        assertEquals(1, hidden.size());
        Contact ann = hidden.get(0);
        assertEquals("Ann", ann.getName());
        assertEquals(2, ann.getNumbers().size());
        assertEquals("ann@x.org", ann.getEmails().get(0).getEmail());
        assertEquals("likes tea", ann.getNotes());
        assertEquals("1 Road\nTown\n", ann.getAddresses().get(0).getAddress());
        assertEquals("ann_im", ann.getIms().get(0).getIm());
        assertEquals("Acme", ann.getCompany());
        assertEquals("Boss", ann.getTitleInCompany());
        assertArrayEquals(PHOTO, ann.getPhoto());
        ShadowContentResolver.DeleteStatement delete = resolver.getDeleteStatements().get(0);
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, delete.getUri());
        assertEquals("7", delete.getSelectionArgs()[0]);
        RecyclerView shown = list(lock.getView());
        assertNotNull(row(shown, "Ann"));
    }

    private static void assertArrayEquals(byte[] a, byte[] b) {
        org.junit.Assert.assertArrayEquals(a, b);
    }
}
