/*
 * Holds one contact with its phone numbers, emails, IMs and addresses as lists. Several getter and
 * setter names lead to the same fields (name, title, photo bytes, notes, numbers), so different
 * callers read and write one value. Every list setter goes through toArrayList, so the lists are
 * never null and the ArrayList getters always return a list. compareTo orders contacts starred
 * first, then by name.
 */
package contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact with its numbers, emails, IMs and addresses. id is the row id in the vault's store;
 * contactId is the id the phone's contacts provider gave it (text), kept so the contact can be
 * found there again. Contacts sort starred first, then by name ignoring case.
 */
public class Contact implements Serializable, Comparable<Contact> {
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * Public, and also written by setId(String) and setContactId; all of them set this same field.
     */
    public String contactId;
    private String name;
    private String company;
    private String titleInCompany;
    private byte[] bitmap;
    private String notes;
    /**
     * compareTo treats any value above 0 as starred.
     */
    private int starred;
    /**
     * The lists start empty, so a new contact never has a null list.
     */
    private ArrayList<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
    private ArrayList<ContactEmail> emails = new ArrayList<ContactEmail>();
    private ArrayList<ContactIm> ims = new ArrayList<ContactIm>();
    private ArrayList<Address> addresses = new ArrayList<Address>();

    /**
     * Turns any list into an ArrayList for the fields. Null gives a new empty list, and anything
     * that isn't an ArrayList is copied. An ArrayList is kept as the same object, so later changes
     * the caller makes to it show in this contact.
     */
    private static <T> ArrayList<T> toArrayList(List<T> list) {
        if (list == null) {
            return new ArrayList<T>();
        }
        return list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<T>(list);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Sets the phone provider's id of this contact. */
    public void setId(String contactId) {
        // Overloads setId(int): a String argument sets contactId, while an int sets the store row
        // id.
        this.contactId = contactId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTitleInCompany() {
        return titleInCompany;
    }

    public void setTitleInCompany(String titleInCompany) {
        this.titleInCompany = titleInCompany;
    }

    /** The job title, the same value as getTitleInCompany. */
    public String getJobTitle() {
        return titleInCompany;
    }

    public void setTitle(String title) {
        this.titleInCompany = title;
    }

    public byte[] getBitmap() {
        return bitmap;
    }

    public void setBitmap(byte[] bitmap) {
        this.bitmap = bitmap;
    }

    /** The photo bytes, the same value as getBitmap. */
    public byte[] getPhoto() {
        return bitmap;
    }

    public void setPhoto(byte[] photo) {
        this.bitmap = photo;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNote() {
        return notes;
    }

    public void setNote(String note) {
        this.notes = note;
    }

    public int getStarred() {
        return starred;
    }

    public ArrayList<PhoneNumber> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<PhoneNumber> numbers) {
        this.numbers = toArrayList(numbers);
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return numbers;
    }

    public void setPhoneNumbers(List<PhoneNumber> numbers) {
        this.numbers = toArrayList(numbers);
    }

    public ArrayList<ContactEmail> getEmails() {
        return emails;
    }

    public void setEmails(List<ContactEmail> emails) {
        this.emails = toArrayList(emails);
    }

    public ArrayList<ContactIm> getIms() {
        return ims;
    }

    public void setIms(List<ContactIm> ims) {
        this.ims = toArrayList(ims);
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = toArrayList(addresses);
    }

    @Override
    public int compareTo(Contact other) {
        // If exactly one of the two contacts is starred, it comes first whatever the names; the
        // result is -1 when this one is the starred one.
        if ((starred > 0) != (other.starred > 0)) {
            return starred > 0 ? -1 : 1;
        }
        // A null name counts as empty text. Among contacts with the same starring, unnamed ones
        // sort first, e.g. null against "Ann" gives a negative result.
        String mine = name == null ? "" : name;
        String theirs = other.name == null ? "" : other.name;
        return mine.compareToIgnoreCase(theirs);
    }
}
