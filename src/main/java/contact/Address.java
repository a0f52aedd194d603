/*
 * Serializable holder for one contact address, passed between the store and the phone's contacts
 * provider. It keeps the address text, its type code as text, its own row id and the owning
 * contact's id as text.
 */
package contact;

import java.io.Serializable;

/**
 * A postal address of a contact, kept as one text (its parts joined by new lines), with the
 * provider's type code as text.
 */
public class Address implements Serializable {
    /**
     * A fixed id, so serialized addresses can be read back as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String address;
    private String type;
    private String contactId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** The whole address text, written to the provider's street field. */
    public String getStreet() {
        return address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
