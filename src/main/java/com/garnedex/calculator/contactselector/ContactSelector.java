/*
 * Shows the device's contacts in a fast-scroll list, lets the user tick several, and hands the
 * ticked ones back to the calling activity. readContacts loads every contact with its phone
 * numbers into contactModeMaster on a background thread, then copies it into contactModelSlave,
 * the only list the adapter reads; submitSearchQuery later rebuilds contactModelSlave from the
 * master list. Row taps add or remove those same Contact objects in selectedContacts and show or
 * hide the floating button. Pressing the button makes completeAllContact fetch emails, note,
 * postal addresses, IM handles, organization and photo for only the selected contacts, then stores
 * them on the application singleton and finishes with RESULT_OK.
 */
package com.garnedex.calculator.contactselector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnedex.calculator.CalculatorApplication;
import com.garnedex.calculator.fragments.ContactLock;
import com.garnedex.calculator.recyclerviewfastscroll.views.FastScrollRecyclerView;
import com.garnedex.calculator.utils.TextViewPlus;
import com.garnedex.calculator.views.CircleImageView;
import com.garnedex.myapplication.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bumptech.glide.Glide;

import app.util.AppUtils;

import contact.Address;
import contact.Contact;
import contact.ContactEmail;
import contact.ContactIm;
import contact.PhoneNumber;

public class ContactSelector extends Fragment {
    /**
     * Every contact from the last load, in name order; searching never removes entries from it, so
     * it is the source each filter starts from.
     */
    ArrayList<Contact> contactModeMaster = new ArrayList<>();
    /**
     * The filtered list the adapter shows; positions in the list view are indexes into this list,
     * not into the master list.
     */
    ArrayList<Contact> contactModelSlave = new ArrayList<>();
    private FastScrollRecyclerView phoneContactRecycler;
    /**
     * Contacts ticked by the user, in tap order; membership is tested with contains, so it relies
     * on Contact's equals.
     */
    ArrayList<Contact> selectedContacts = new ArrayList<>();

    FloatingActionButton selectfab;
    /**
     * Palette for placeholder avatars; getMaterialColor picks one entry from a name's hash, so a
     * given name always gets the same color.
     */
    private static List<Integer> materialColors = Arrays.asList(
    -1739917, -1023342, -4560696, -6982195, -8812853, -10177034, -11549705, -11677471,
     -11684180, -8271996, -5319295, -30107, -2825897,  -10929, -18611, -6190977, -7297874);
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_hider_layout, null, false);
        phoneContactRecycler = (FastScrollRecyclerView) view.findViewById(R.id.recyclerView);
        phoneContactRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The adapter is set before any data exists; getItemCount stays 0 until onPostExecute
        // notifies after the load.
        phoneContactRecycler.setAdapter(new ContactAdapter());
        view.findViewById(R.id.addContact).setVisibility(View.GONE);
        selectfab = (FloatingActionButton) view.findViewById(R.id.selectfab);
        // Hidden at first because nothing is selected yet; the row click listener shows it on the
        // first tick.
        selectfab.hide();


        selectfab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Details beyond name and phone are fetched only now, on the main thread, and only
                // for the ticked contacts, which keeps the initial load lighter.
                completeAllContact();
                Intent result=new Intent();
                // The selection travels through the application singleton, not through the intent,
                // which carries no extras.
                CalculatorApplication.getInstance().setItems(selectedContacts);
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }
        });

        phoneContactRecycler.setPopUpTypeface((android.graphics.Typeface) CalculatorApplication.getInstance().fonts.get(getString(R.string.materialdesignicons)));
        // Starts the asynchronous load; the view is returned at once and fills in when the task
        // finishes.
        readContacts();
        return view;
    }

    /**
     * Mutates each selected Contact in place with five Data queries plus a photo lookup per
     * contact; because the objects are shared, the master list sees the same changes. An empty
     * selection does nothing.
     */
    private void completeAllContact() {

        if (selectedContacts.size() > 0) {
            for (Contact contact : selectedContacts) {
                ContentResolver cr = getActivity().getContentResolver();
                Cursor emailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contact.contactId}, null);
                List<ContactEmail> contactEmailList = new ArrayList<>();
                while (emailCursor.moveToNext()) {
                    String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    String emailType = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    ContactEmail contactEmail = new ContactEmail();
                    contactEmail.setType(emailType);
                    contactEmail.setAddress(email);
                    contactEmailList.add(contactEmail);
                }
                emailCursor.close();
                contact.setEmails(contactEmailList);
                String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND "
                        + ContactsContract.Data.MIMETYPE + " = ?";
                String[] noteWhereParams = new String[]{contact.contactId,
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
                Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, null, noteWhere, noteWhereParams, null);

                // Only the first note row is used even if several exist.
                if (noteCur.moveToFirst()) {
                    String note = noteCur.getString(
                            noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                    System.out.println("Note " + note);
                    contact.setNote(note);
                }
                noteCur.close();
                Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null,
                         ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[]{contact.contactId,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}, null);
                List<Address> addressList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Address address=new Address();
                    String pobox = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                    String street = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    String city = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    String state = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    String postCode = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    String country = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                    String type = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                    address.setType(type);
                    // Example: street "1 Main St", city "Springfield" and all other parts null
                    // give "1 Main St\nSpringfield\n".
                    address.setAddress(getFullAddress(pobox,street,city,state,postCode,country));
                    addressList.add(address);
                }
                cursor.close();
                contact.setAddresses(addressList);
                String imWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " +  ContactsContract.Data.MIMETYPE + " = ?";
                // Rows are filtered by this MIME type; the handle comes from DATA1 and the
                // protocol type from DATA2.
                String[] imWhereParams = new String[]{contact.contactId, "vnd.android.cursor.item/im"};
                Cursor imCur = cr.query(ContactsContract.Data.CONTENT_URI, null, imWhere, imWhereParams, null);
                List<ContactIm> contactImsList = new ArrayList<>();
                if (imCur.moveToFirst()) {
                    do {
                        String username  = imCur.getString(imCur.getColumnIndex(ContactsContract.Data.DATA1));
                        String connectionType = imCur.getString(imCur.getColumnIndex(ContactsContract.Data.DATA2));
                        ContactIm contactIm=new ContactIm();
                        contactIm.setType(connectionType);
                        contactIm.setHandle(username);
                        contactImsList.add(contactIm);

                    } while (imCur.moveToNext());
                }
                imCur.close();
                contact.setIms(contactImsList);
                String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                String[] orgWhereParams = new String[]{contact.contactId,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
                // Only the first organization row supplies company and title.
                if (orgCur.moveToFirst()) {
                    String orgName = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
                     String title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                    contact.setCompany(orgName);
                    contact.setTitle(title);
                }
                orgCur.close();
                // Stores the raw photo bytes, or null when the contact has none; onBindViewHolder
                // falls back to a generated avatar on null.
                contact.setPhoto(openPhoto(contact.contactId));

            }
        }
    }
    /**
     * Draws a filled circle in backgroundColor and, when text is non-empty, its first character
     * uppercased in white at the center. Size example: diameterDps 30 on a 480 dpi screen gives
     * scale 3, a 90 by 90 pixel bitmap and radius 45.
     */
    public static Bitmap generateCircleBitmap(Context  context, int backgroundColor, float diameterDps, String text) {

        float dpi = android.content.res.Resources.getSystem().getDisplayMetrics().densityDpi;
        float scale = dpi / 160f;  // Base DPI which is `mdpi`. e.g. hdpi is 240, so scale is 1.5f;
        int diameterPixels = (int) (diameterDps * scale);

        float radius = diameterDps * scale / 2f;
        Bitmap bitmap = Bitmap.createBitmap(diameterPixels, diameterPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0);  // transparent background
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        canvas.drawCircle(radius, radius, radius, paint);  // center x = radius, center y = radius
        if (text!=null && text.length()>0) {
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setAntiAlias(true);
            p.setTextSize(radius*2);
            p.setTypeface((android.graphics.Typeface) CalculatorApplication.getInstance().fonts.get("MoareLightDemo.ttf"));
            Rect bounds = new Rect();

            String latter =  text.substring(0, 1);
            p.getTextBounds(latter, 0, latter.length(), bounds);
            p.setTextSize(50);
            p.setTextAlign(Paint.Align.CENTER);
            p.setAntiAlias(true);
            // Horizontal centering comes from Align.CENTER; vertically the baseline is moved from
            // the middle by half of ascent plus descent, and since ascent is negative this pushes
            // the glyph down so it sits centered.
            canvas.drawText(latter.toUpperCase(), canvas.getWidth() / 2 , (canvas.getHeight() / 2  - (p.descent() + p.ascent()) / 2), p);
        }

        return bitmap;
    }

    /**
     * Joins the non-null parts in this order, each followed by a newline including the last; if
     * all parts are null the result is an empty string.
     */
    private String getFullAddress(String pobox, String street, String city, String state, String postCode, String country) {
        StringBuilder address = new StringBuilder();
        if (pobox != null) {
            address.append(pobox+"\n");
        }
        if (street != null) {
            address.append(street+"\n");
        }
        if (city != null) {
            address.append(city+"\n");
        }
        if (state != null) {
            address.append(state+"\n");
        }
        if (postCode != null) {
            address.append(postCode+"\n");
        }
        if (country != null) {
            address.append(country+"\n");
        }
        return address.toString();
    }

    /**
     * Maps any object to a palette entry by absolute hash modulo the 17 colors. Example: a hash of
     * 40 gives 40 % 17 = 6, the seventh color.
     */
    public static int getMaterialColor(Object o) {
        int colorIndex = Math.abs(o.hashCode()) % materialColors.size();
        return materialColors.get(colorIndex);
    }


    /**
     * Caches the row's child views so binding does not search the layout again.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder{
        TextViewPlus startIdView;
        TextViewPlus nameView;
        CircleImageView photoView;
        RelativeLayout parentView;
        TextViewPlus numberView;
        TextViewPlus checkView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            startIdView = (TextViewPlus) itemView.findViewById(R.id.startId);
            nameView = (TextViewPlus) itemView.findViewById(R.id.contactName);
            photoView = (CircleImageView) itemView.findViewById(R.id.contPic);
            parentView = (RelativeLayout) itemView.findViewById(com.google.android.material.R.id.parent);
            numberView = (TextViewPlus) itemView.findViewById(R.id.contactNumber);
            checkView = (TextViewPlus) itemView.findViewById(com.google.android.material.R.id.checkbox);
        }
    }
    /**
     * Builds the contact's photo sub-URI and returns the blob from the first row; returns null
     * when the fragment is detached, the query returns no cursor, or no row exists. A non-numeric
     * id makes parseLong throw.
     */
    public byte[] openPhoto(String contactId) {
        if (getActivity() != null) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            Cursor cursor = getActivity().getContentResolver().query(photoUri,
                    new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
            if (cursor == null) {
                return null;
            }

            try {
                if (cursor.moveToFirst()) {
                    return cursor.getBlob(0);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

        /**
         * Loads the contacts off the main thread behind a non-cancelable progress dialog.
         * onPostExecute then runs on the main thread.
         */
        public void readContacts() {


            new AsyncTask<Void, Void, Boolean>() {
                ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog is tied to the hosting activity, so the fragment must be attached
                    // when the task starts.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getActivity().getString(R.string.please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    ContentResolver cr = getActivity().getContentResolver();
                    // Sorting by display name without case lets the adapter place a letter header
                    // wherever a row's first letter differs from the one above.
                    Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,  ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
                    // Cleared so a second load on a recreated view does not append duplicates.
                    contactModeMaster.clear();
                    if (cur.getCount() > 0) {
                        while (cur.moveToNext()) {
                            Contact contact = new Contact();
                            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                            contact.setId(id);
                            // A nameless contact gets "" so that rows and search can read it.
                            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            contact.setName(AppUtils.emptyIfNull(name));
                            List<PhoneNumber> phoneNumberes = new ArrayList<>();
                            // The phone table is queried only for contacts flagged as having a
                            // number; others keep phoneNumbers unset, which the adapter treats as
                            // no number.
                            if (Integer.parseInt(cur.getString(cur.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                                if (pCur.moveToFirst()) {
                                    do {
                                        PhoneNumber phoneNumber=new PhoneNumber();
                                        String number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        String contactTypje = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                        phoneNumber.setNumber(number);
                                        phoneNumber.setType(contactTypje);
                                        phoneNumberes.add(phoneNumber);
                                    } while (pCur.moveToNext());
                                }
                                pCur.close();
                                contact.setPhoneNumbers(phoneNumberes);
                            }
                            contactModeMaster.add(contact);
                        }
                    }
                    // The adapter reads only contactModelSlave, so it must be filled before the
                    // notify in onPostExecute. A recreated view loads again, so it is cleared.
                    contactModelSlave.clear();
                    contactModelSlave.addAll(contactModeMaster);
                    return true;
                }


                @Override
                protected void onPostExecute(Boolean contactsLoaded) {
                    super.onPostExecute(contactsLoaded);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Runs on the main thread after doInBackground, so the adapter sees the filled
                    // slave list here.
                    phoneContactRecycler.getAdapter().notifyDataSetChanged();
                }

            }.execute();
        }
    /**
     * Binds contactModelSlave rows and supplies the fast-scroll popup text for each position.
     */
    public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionTextProvider{
         @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContactViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.phone_contact_view_holder, null, false));
        }

        @Override
        public int getItemCount() {
            return contactModelSlave.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ContactViewHolder viewHolder= (ContactViewHolder) holder;
            Contact contact = contactModelSlave.get(position);
            viewHolder.nameView.setText(contact.getName());

            // A translucent dark placeholder is set first so a recycled row never briefly shows
            // another contact's picture.
            viewHolder.photoView.setImageDrawable(new ColorDrawable(Color.parseColor("#61000000")));
            // Toggles the contact in selectedContacts, flips its tick, and shows the button on the
            // first selection or hides it when the last one is removed.
            viewHolder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedContacts.contains(contactModelSlave.get(position))){
                        selectedContacts.remove(contactModelSlave.get(position));
                        ((ContactViewHolder)holder).checkView.setVisibility(View.GONE);
                        if(selectedContacts.size()==0 && selectfab.isShown()){
                            selectfab.hide();
                        }
                    }else{
                        selectedContacts.add(contactModelSlave.get(position));
                        ((ContactViewHolder)holder).checkView.setVisibility(View.VISIBLE);
                        if(selectedContacts.size()>0 && selectfab.getVisibility()==View.GONE){
                            selectfab.show();
                        }
                    }
                }
            });

            // Decides the letter header: the first row always shows one (a star for a starred
            // contact), later starred rows hide it, and other rows show their letter only when it
            // differs from the row above. Example: "Anna", "Alex", "Ben" shows A, nothing, B.
            if(position == 0 ){
                if(contactModelSlave.get(position).getStarred()>0){
                    viewHolder.startIdView.setText(getString(R.string.star_icon));
                    viewHolder.startIdView.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.startIdView.setText(ContactLock.firstLetter(contactModelSlave.get(position).getName()));
                    viewHolder.startIdView.setVisibility(View.VISIBLE);
                }
            }else if((position>0) && (contactModelSlave.get(position).getStarred()>0)){
                viewHolder.startIdView.setVisibility(View.INVISIBLE);
            }else if(position< contactModelSlave.size()){
                    // Compares the previous row's first letter with this row's; any nonzero result
                    // means a new group starts here.
                    int result = ContactLock.firstLetter(contactModelSlave.get(position-1).getName()).compareTo(ContactLock.firstLetter(contactModelSlave.get(position).getName()));
                    if (result > 0) {
                        viewHolder.startIdView.setText(ContactLock.firstLetter(contactModelSlave.get(position).getName()));
                        viewHolder.startIdView.setVisibility(View.VISIBLE);
                    } else if (result == 0) {
                        viewHolder.startIdView.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.startIdView.setText(ContactLock.firstLetter(contactModelSlave.get(position).getName()));
                        viewHolder.startIdView.setVisibility(View.VISIBLE);
                    }
            }else{
             if(position==0){
                 viewHolder.startIdView.setText(contactModelSlave.get(position).getName().substring(0, 1));
                 viewHolder.startIdView.setVisibility(View.VISIBLE);
             }
            }
            // Glide decodes the stored photo bytes; without a photo a 30 dp colored circle with
            // the name's initial is drawn.
            if(contact.getPhoto()!=null){
                Glide.with(getActivity()).load(contactModelSlave.get(position).getPhoto()).dontAnimate().into(viewHolder.photoView);
            }else{
                viewHolder.photoView.setImageBitmap(generateCircleBitmap(getContext(), getMaterialColor(contactModelSlave.get(position).getName()) , 30, contactModelSlave.get(position).getName()));
            }
            if(contact.getPhoneNumbers()!=null && contact.getPhoneNumbers().size() >0){
                // Shows the first number and how many more exist; three numbers show "555-0100 +
                // 2" and a single number shows "+ 0".
                viewHolder.numberView.setText(contact.getPhoneNumbers().get(0).getNumber()+" + " +(contact.getPhoneNumbers().size()-1));
            }else{
                viewHolder.numberView.setText(R.string.no_number);
            }
            // Reapplied on every bind because recycled rows keep the tick state of whichever
            // contact they showed before.
            if(selectedContacts.contains(contact)){
                ((ContactViewHolder) holder).checkView.setVisibility(View.VISIBLE);
            }else{
                ((ContactViewHolder) holder).checkView.setVisibility(View.GONE);
            }

        }



        @Override
        public String getSectionText(int position) {
            // Starred contacts show the star glyph in the fast-scroll bubble, others their first
            // letter, matching the row headers.
            if(contactModelSlave.get(position).getStarred()>0){
                return getString(R.string.star_icon);
            }else {
                return ContactLock.firstLetter(contactModelSlave.get(position).getName());
            }
        }
    }
    /**
     * Case-insensitive substring match on the display name, rebuilt from the full master list. A
     * null or empty query shows every contact again.
     */
    public void submitSearchQuery(String newText) {
        // Treating null as empty means every name matches, because contains("") is true.
        if (newText == null)
            newText = "";
        contactModelSlave.clear();
        for (Contact contactHide : contactModeMaster) {
            // Example: the query "an" keeps "Anna" and "Joanne" but drops "Ben".
            if (contactHide.getName().toLowerCase().contains(newText.toLowerCase())) {
                contactModelSlave.add(contactHide);
            }
        }

        // Guards calls made before onCreateView has created the list; the slave list is still
        // filtered, and the next notify will show it.
        if (phoneContactRecycler != null &&
                phoneContactRecycler.getAdapter() != null) {
            phoneContactRecycler.getAdapter().notifyDataSetChanged();
        }
    }

}
