/*
 * Robolectric tests that drive MessageThreadActivity through its launch intent against a real
 * AppDatabase. The thread helper stores a contact, a thread and its messages and builds the
 * intent. messages lays out the list at a chosen height so only the rows that fit become child
 * views, and text reads one of those rows. The tests cover loading a page of ten with the rest
 * added on scroll back to the top, sending through the shadow SmsManager once SEND_SMS is granted,
 * the result handed back on back press, a broadcast received after a pause and resume, and inputs
 * that must send nothing.
 */
package com.garnedex.calculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnedex.myapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.data.AppDatabase;
import contact.Contact;
import contact.PhoneNumber;
import messaging.SmsMessage;
import phone.MessageThread;

/** MessageThreadActivity of the other version, started as MessagesFragment starts it. */
@RunWith(RobolectricTestRunner.class)
public class MessageThreadTest {

    /**
     * A hidden contact "Ann" with the given numbers and a stored thread of the given number of
     * messages with the first of them.
     */
    private static Intent thread(int count, String... numbers) {
        // Each call writes to the application's database, so every test builds its own thread
        // before starting the activity.
        AppDatabase store = new AppDatabase(RuntimeEnvironment.getApplication());
        Contact ann = new Contact();
        ann.setName("Ann");
        PhoneNumber[] phoneNumbers = new PhoneNumber[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            phoneNumbers[i] = new PhoneNumber();
            phoneNumbers[i].setNumber(numbers[i]);
        }
        ann.setNumbers(Arrays.asList(phoneNumbers));
        // The contact is saved before the thread is made, because the thread and the messages
        // below refer to the contact and its number by id.
        store.saveContacts(new ArrayList<>(Arrays.asList(ann)));
        // The thread is always opened on the first number given, which
        // aTextGoesToTheNumberOfItsThread relies on.
        PhoneNumber number = phoneNumbers[0];
        MessageThread thread = store.getOrCreateThread(ann, number);
        for (int i = 0; i < count; i++) {
            SmsMessage message = new SmsMessage();
            message.setThreadId(thread.getId());
            message.setBody("m" + i);
            // Dates rise with the index (1000, 1001, …), so "m0" is the oldest message and "m" +
            // (count - 1) is the newest.
            message.setDate(1000 + i);
            // i % 2 makes the type alternate 1, 2, 1, 2, … so both types appear in the thread.
            message.setType(1 + i % 2);
            store.addMessage(message, String.valueOf(ann.getId()), String.valueOf(number.getId()));
        }
        // The "pos" of 3 is an arbitrary value that the activity is expected to return unchanged
        // in its result, checked at the end of the first test.
        return new Intent(RuntimeEnvironment.getApplication(), MessageThreadActivity.class)
                .putExtra("id", thread.getId()).putExtra("numberId", String.valueOf(number.getId())).putExtra("pos", 3);
    }

    private static RecyclerView messages(Activity activity, int height) {
        RecyclerView list = activity.findViewById(R.id.messageRecycler);
        // Width 480 and the given height are set EXACTLY, so a short list of 300 lays out only a
        // few rows while 2000 lays out every loaded row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // The list is laid out again on every call, so calling this after an update refreshes its
        // children.
        list.layout(0, 0, 480, height);
        return list;
    }

    private static String text(RecyclerView list, int child) {
        // The index counts laid-out child views, not adapter positions, so the last child is the
        // bottom row on screen.
        return ((TextView) list.getChildAt(child).findViewById(R.id.text)).getText().toString();
    }

    private static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.input)).setText(text);
        activity.findViewById(R.id.send).performClick();
    }

    @Test
    public void showsTheThreadTenAtATimeAndSendsAText() throws Exception {
        // With twelve messages stored, the activity is expected to load only the newest ten at
        // first.
        Activity activity = Robolectric.buildActivity(MessageThreadActivity.class, thread(12, "555 111")).setup().get();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        RecyclerView list = messages(activity, 300);
        assertEquals(10, list.getAdapter().getItemCount());
        // The newest message, m11, is the bottom row, so the thread reads oldest at the top and
        // newest at the bottom.
        assertEquals("m11", text(list, list.getChildCount() - 1));
        list.smoothScrollToPosition(0);
        // Idling the main looper for five seconds lets the smooth scroll reach the top and load
        // the remaining two older messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(12, list.getAdapter().getItemCount());

        // A one-element array lets the anonymous observer record the insert position, because a
        // local it captures must be effectively final.
        int[] inserted = {-1};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int position, int count) {
                inserted[0] = position;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        send(activity, "hello");
        // The sent text is inserted at position 12, right after the twelve loaded rows, so it goes
        // to the end and is not placed by date.
        assertEquals(12, inserted[0]);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The space in "555 111" is removed before the number is passed to SmsManager.
        assertEquals("555111", sent.getDestinationAddress());
        assertEquals("hello", sent.getText());
        list = messages(activity, 2000);
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("hello", text(list, list.getChildCount() - 1));
        // Fresh AppDatabase instances read back what the activity stored, rather than relying on
        // what the adapter holds in memory.
        MessageThread stored = (MessageThread) new AppDatabase(activity).getThreads().iterator().next();
        assertEquals("hello", stored.getLastMessage());
        // Asked for messages before Long.MAX_VALUE, the store returns the new message at index 9.
        assertEquals("hello", new AppDatabase(activity).getMessages(stored.getId(), Long.MAX_VALUE).get(9).getBody());

        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("refresh", false));
        assertEquals(3, result.getIntExtra("pos", -2));
        // The key "lastMessasge" must match the spelling the activity writes to its result.
        assertEquals("hello", result.getStringExtra("lastMessasge"));
    }

    @Test
    public void aMessageReceivedAfterAPauseIsListedOnce() {
        // An installed package is made the default SMS package before the activity is built, and
        // the activity is then paused and resumed.
        PackageInfo sms = new PackageInfo();
        sms.packageName = "com.khinfosoft.SimpleSms";
        sms.applicationInfo = new ApplicationInfo();
        sms.applicationInfo.packageName = sms.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sms);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(sms.packageName);
        MessageThreadActivity activity = Robolectric.buildActivity(MessageThreadActivity.class, thread(3, "555 111"))
                .setup().pause().resume().get();
        MessageThread thread = new MessageThread();
        thread.setId(activity.threadId);
        SmsMessage message = new SmsMessage();
        message.setBody("new");
        message.setType(1);
        // sendBroadcastSync delivers at once, so the count below already reflects how many times
        // the receiver reacted after the resume.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("com.khinfosoft.MESSAGE_RECIVED")
                .putExtra("messageThread", thread).putExtra("number", activity.phoneNumber.getNumber())
                .putExtra("message", message));
        // Four rows means the three stored messages plus the new one added exactly once.
        assertEquals(4, activity.messageRecycler.getAdapter().getItemCount());
    }

    @Test
    public void aTextGoesToTheNumberOfItsThread() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // Each contact gets two numbers, in both orders, so the test can tell the thread's own
        // number from the contact's other number.
        for (String[] numbers : new String[][]{{"555 111", "555 222"}, {"555 222", "555 111"}}) {
            Activity activity = Robolectric.buildActivity(MessageThreadActivity.class, thread(1, numbers)).setup().get();
            send(activity, "hi");
            assertEquals(numbers[0].replace(" ", ""),
                    shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        }
    }

    @Test
    public void aShortThreadShowsWholeAndNothingIsSentWithoutLeaveOrText() throws Exception {
        Activity activity = Robolectric.buildActivity(MessageThreadActivity.class, thread(3, "555 111")).setup().get();
        RecyclerView list = messages(activity, 2000);
        // At height 2000 all three messages are laid out, and child 0 is the oldest one.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("m0", text(list, 0));

        // SEND_SMS has not been granted yet, so this send only triggers a permission request.
        send(activity, "hi");
        // The request asks for READ_SMS and SEND_SMS together, in that order.
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // Text that is only spaces counts as empty: a toast is shown and nothing reaches
        // SmsManager or the list.
        send(activity, "   ");
        assertEquals("Please Enter a Message ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
