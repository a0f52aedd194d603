/*
 * Serializable holder for one email address of a contact. It keeps the address, its type code as
 * text, its row id and the owning contact's id as text. getAddress and setAddress read and write
 * the same field as getEmail and setEmail.
 */
package contact;

import java.io.Serializable;

/**
 * An email address of a contact with the provider's type code as text.
 */
public class ContactEmail implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String email;
    private String type;
    private String contactId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** Same value as getEmail: the address the mail goes to. */
    public String getAddress() {
        return email;
    }

    /**
     * Writes the email field, so it replaces what setEmail set.
     */
    public void setAddress(String address) {
        this.email = address;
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
