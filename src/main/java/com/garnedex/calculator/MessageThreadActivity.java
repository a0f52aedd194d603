/*
 * Shows one SMS conversation with a contact and lets the user send new messages from it. onCreate
 * reads the thread id and number id from the intent, loads the contact, number and newest messages
 * from AppDatabase, and sets MessageAdapter on the RecyclerView. The adapter reads the shared
 * messages list. Sending, paging older messages on scroll, and incoming messages from a local
 * broadcast all add to that list and then notify the adapter. On back, a result goes to the caller
 * only if a message was sent during this visit.
 */
package com.garnedex.calculator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDatabase;
import app.util.AppUtils;

import com.garnedex.calculator.fragments.ContactLock;
import com.garnedex.calculator.views.CircleImageView;
import com.garnedex.myapplication.R;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import phone.MessageThread;
import messaging.SmsMessage;

import contact.Contact;
import contact.PhoneNumber;

public class MessageThreadActivity extends AppCompatActivity {
    RecyclerView messageRecycler;
    /**
     * A value of -1 means no thread exists yet; sendMessage then creates one on the first send and
     * keeps its id here.
     */
    int threadId;
    private String numberId;
    private SmsMessage lastMessage;
    PhoneNumber phoneNumber;
    Contact contact;
    /**
     * Raw list of SmsMessage objects in display order, oldest first, shared by the adapter, the
     * scroll pager, sendMessage and the receiver; every change to it must be followed by an
     * adapter notify call.
     */
    ArrayList messages = new ArrayList();
    EmojiEditText inputText;
    EmojiPopup emojiPopup;
    LinearLayout emojiButtonWrapper;
    ImageView emojiButton;
    /**
     * Gates paging in scrollListener; it stays false when loadMessages never runs, so an empty new
     * thread never queries for older messages.
     */
    boolean hasMoreMessages = false;
    AppDatabase dbHelper;


    /**
     * Uses the current time as the date argument to getMessages, the same argument the scroll
     * listener later fills with the oldest shown message's date. The scroll listener is attached
     * only here.
     */
    private void loadMessages() {
        ArrayList previousMessages = dbHelper.getMessages(threadId, Calendar.getInstance().getTime().getTime());
        messages.addAll(previousMessages);
        messageRecycler.getAdapter().notifyDataSetChanged();
        // a page of fewer than ten means there is nothing older to load
        if (previousMessages.size() <= 9) {
            hasMoreMessages = false;
        } else
            hasMoreMessages = true;

        messageRecycler.setOnScrollListener(scrollListener);
    }


    /**
     * Switches between the emoji popup and the keyboard, setting the button icon to whichever one
     * the next tap will bring up.
     */
    View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (emojiPopup.isShowing()) {
                emojiPopup.dismiss();
                emojiButton.setImageResource(R.drawable.input_emoji);
            } else {
                emojiPopup.toggle();
                emojiButton.setImageResource(R.drawable.ic_keyboard_grey600_24dp);
            }
        }
    };

    /**
     * Sends only if the contact has at least one number and the text is not blank. It sends to the
     * thread's number, phoneNumber. A whitespace-only text is rejected, but an accepted body is
     * stored untrimmed.
     */
    private void sendMessage(EmojiEditText input) {
        if (contact.getPhoneNumbers().size() > 0 && !input.getText().toString().trim().equals("")) {
            SmsManager.getDefault().sendTextMessage(phoneNumber.getNumber(), null, input.getText().toString(), null, null);
            SmsMessage smsMessage = new SmsMessage();
            // The thread must exist before the message is stored, so that the message can carry
            // its id.
            if (threadId == -1) {
                threadId = dbHelper.getOrCreateThread(contact, phoneNumber).getId();

            }
            smsMessage.setThreadId(threadId);

            smsMessage.setBody(input.getText().toString());
            smsMessage.setDate(Calendar.getInstance().getTime().getTime());
            // Saved with the outbox type and pending status; getItemViewType treats every
            // non-inbox type as outgoing, so it renders on the outgoing side.
            smsMessage.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
            smsMessage.setStatus(Telephony.Sms.STATUS_PENDING);
            smsMessage.setRead("1");

            // Makes onBackPressed hand a refresh result back to the caller.
            messageSent = true;

            dbHelper.addMessage(smsMessage, String.valueOf(contact.getId()), String.valueOf(phoneNumber.getId()));
            if (threadId < 0) {
                threadId = dbHelper.getOrCreateThread(contact, phoneNumber).getId();
            }

            dbHelper.updateSmsLastMessage(threadId, smsMessage, 1);

            // Appended at the end because it is the newest, then the list scrolls to the end to
            // show it.
            messages.add(messages.size(), smsMessage);
            lastMessage = smsMessage;
            messageRecycler.getAdapter().notifyItemInserted(messages.size() - 1);
            messageRecycler.smoothScrollToPosition(messages.size());

            // The box is cleared only on the send path, so a rejected text stays in it for
            // editing.
            input.setText("");

        } else {
            // The number check comes first, so a contact with no numbers gets that toast even when
            // the text is also blank.
            if (contact.getPhoneNumbers().size() <= 0) {
                Toast.makeText(this, "No number saved for the contact", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "Please Enter a Message ", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Binds the shared messages list, choosing one of two layouts per row from the message type.
     */
    class MessageAdapter extends RecyclerView.Adapter {

        /**
         * Despite the name, it formats only the date as day/month/year, so messages from the same
         * day show the same label.
         */
        private SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy");

        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * Any other type, such as the outbox type set by sendMessage, gives the outgoing view
         * type. The two values only have to match the check in onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            // type 1 is an incoming message
            if (((SmsMessage) messages.get(position)).getType() == Telephony.Sms.MESSAGE_TYPE_INBOX)
                return 1254;
            else
                return 4455;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // Both holder types bind the same two fields; only their layouts differ.
            if (viewHolder instanceof IncomingMessageHolder) {
                IncomingMessageHolder holder = (IncomingMessageHolder) viewHolder;
                holder.messageView.setText(((SmsMessage) messages.get(i)).getBody());
                holder.dateView.setText(timeFormat.format(((SmsMessage) messages.get(i)).getDate()));
            } else if (viewHolder instanceof OutgoingMessageHolder) {
                OutgoingMessageHolder holder = (OutgoingMessageHolder) viewHolder;
                holder.messageView.setText(((SmsMessage) messages.get(i)).getBody());
                holder.dateView.setText(timeFormat.format(((SmsMessage) messages.get(i)).getDate()));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == 1254) {
                return new IncomingMessageHolder(LayoutInflater.from(MessageThreadActivity.this).inflate(R.layout.view_holder_message_incomming, viewGroup, false));

            } else
                return new OutgoingMessageHolder(LayoutInflater.from(MessageThreadActivity.this).inflate(R.layout.view_holder_message_outgoing, viewGroup, false));
        }
    }

    /**
     * Both message layouts must contain a view with id text that is an EmojiTextView and a
     * TextView with id date, or these casts fail.
     */
    class IncomingMessageHolder extends RecyclerView.ViewHolder {
        EmojiTextView messageView;
        TextView dateView;

        public IncomingMessageHolder(View itemView) {
            super(itemView);
            messageView = (EmojiTextView) itemView.findViewById(R.id.text);
            dateView = (TextView) itemView.findViewById(R.id.date);
        }
    }

    class OutgoingMessageHolder extends RecyclerView.ViewHolder {
        EmojiTextView messageView;
        TextView dateView;

        public OutgoingMessageHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.date);
            messageView = (EmojiTextView) itemView.findViewById(R.id.text);
        }
    }

    private boolean isKeyboardOpen = false;

    /**
     * Loads older messages when scrolling stops with one of the first four rows visible.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // near the top: load the messages older than the first one shown
                if (layoutManager.findFirstVisibleItemPosition() <= 3) {
                    if (hasMoreMessages) {

                        // The oldest shown message's date is passed as the cutoff for the next
                        // page.
                        ArrayList messageDayList = dbHelper.getMessages(threadId, ((SmsMessage) messages.get(0)).getDate());
                        if (messageDayList.size() <= 9) {
                            hasMoreMessages = false;
                        }
                        // Prepended at index 0 to keep oldest-first order; the whole data set is
                        // refreshed because every existing row's index shifts.
                        messages.addAll(0, messageDayList);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }

    };
    private boolean messageSent = false;

    @Override
    public void onBackPressed() {
        // Returns the pos extra it was started with, -2 when absent, along with the body of the
        // last sent message; without a send no result is set.
        if (messageSent) {
            Intent intent = new Intent();
            intent.putExtra("refresh", messageSent);
            intent.putExtra("pos", getIntent().getIntExtra("pos", -2));
            if (lastMessage != null) intent.putExtra("lastMessasge", lastMessage.getBody());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The emoji provider is installed before setContentView, since the emoji views in the
        // layout need it.
        EmojiManager.install(new GoogleEmojiProvider());
        setContentView(R.layout.message_thread_view);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageThreadActivity.this.onBackPressed();
            }
        });

        // getExtras must not be null; an int id and a numberId string are expected.
        threadId = getIntent().getExtras().getInt("id");
        numberId = getIntent().getExtras().getString("numberId");
        dbHelper = new AppDatabase(this);
        // A passed id of -1 is replaced by a lookup from numberId.
        if (threadId == -1) {
            threadId = dbHelper.getSmsId(numberId);
        }
        inputText = findViewById(R.id.input);
        emojiPopup = EmojiPopup.Builder.fromRootView(findViewById(R.id.activityRoot)).build(inputText);
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // When the input gains focus, the list scrolls to the newest message.
                    if ((((LinearLayoutManager) messageRecycler.getLayoutManager()).findLastVisibleItemPosition()) < (messages.size())) {
                        messageRecycler.smoothScrollToPosition(messages.size());
                    }
                }
            }
        });

        emojiButtonWrapper = findViewById(R.id.emojiButtonWrapper);
        emojiButtonWrapper.setOnClickListener(emojiClickListener);
        emojiButton = findViewById(R.id.emojiButton);
        // With a thread id above 0 the contact comes from the thread; otherwise it comes from the
        // number id.
        if (threadId > 0)
            contact = dbHelper.getContactBySmsId(threadId);
        else
            contact = dbHelper.getContactByNumberId(numberId);


        ((TextView) findViewById(R.id.name)).setText(contact.getName());
        // The number used for sending always comes from numberId, even when the contact has other
        // numbers.
        phoneNumber = dbHelper.getContactNumber(numberId);
        messageRecycler = findViewById(R.id.messageRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MessageThreadActivity.this, RecyclerView.VERTICAL, false);
        // Stacking from the end keeps the newest message at the bottom and anchors a short list
        // there.
        layoutManager.setStackFromEnd(true);
        messageRecycler.setLayoutManager(layoutManager);
        messageRecycler.setHasFixedSize(true);
        messageRecycler.setAdapter(new MessageAdapter());
        CircleImageView pic = findViewById(R.id.pic);

        // Without a stored photo, a circle avatar is generated from the name, 40 in size, with a
        // color chosen from the name.
        if (contact.getPhoto() != null) {
            pic.setImageBitmap(BitmapFactory.decodeByteArray(
                    contact.getPhoto(),
                    0, contact.getPhoto().length));
        } else {
            pic.setImageBitmap(
                    ContactLock.generateCircleBitmap(
                            this,
                            ContactLock.getMaterialColor(contact.getName()),
                            40,
                            contact.getName()));
        }


        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissionAndSend();
            }
        });
        // Only an existing thread loads messages; a new one starts empty and has no scroll
        // listener.
        if (threadId != -1)
            loadMessages();
    }


    public void checkPermissionAndSend() {
        // Below Android M, permissions are granted at install, so it sends directly. On M and
        // later, a missing SEND_SMS grant leads to a request for READ_SMS and SEND_SMS with
        // request code 1424, and this method sends nothing on that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.SEND_SMS") ==
                    PackageManager.PERMISSION_GRANTED) {
                sendMessage(inputText);
            } else {
                requestPermissions(new String[]{"android.permission.READ_SMS",
                                "android.permission.SEND_SMS"},
                        1424);
            }
        } else {
            sendMessage(inputText);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // incoming messages are only delivered when the companion SMS app is the default one.
        // Registered here, paired with onStop, so a pause and resume do not register it twice.
        if (AppUtils.isPackageInstalled("com.khinfosoft.SimpleSms", this) &&
                AppUtils.getDefaultSmsPackage(this).equals("com.khinfosoft.SimpleSms")) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).
                    registerReceiver(messageReceiver, new IntentFilter("com.khinfosoft.MESSAGE_RECIVED"));
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }

    /**
     * Shows a message delivered by local broadcast only when it belongs to this thread and number;
     * it is added to the list on screen, not stored here.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Contact cont = (Contact) intent.getSerializableExtra("contact");
            MessageThread thread = (MessageThread) intent.getSerializableExtra("messageThread");
            String number = intent.getStringExtra("number");
            // Both the thread id and the exact number string must match, so a message for the same
            // thread from another of the contact's numbers is ignored.
            if (threadId == thread.getId() && phoneNumber.getNumber().equals(number)) {
                SmsMessage newMessage = (SmsMessage) intent.getSerializableExtra("message");
                messages.add(messages.size(), newMessage);
                messageRecycler.getAdapter().notifyItemInserted(messages.size() - 1);
                messageRecycler.smoothScrollToPosition(messages.size());
            }
        }
    };


}
