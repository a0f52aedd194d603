/*
 * Serializable holder for one instant-messaging handle. It keeps the handle, its protocol type as
 * text, its row id and the owning contact's id as text. setIm, setHandle and setAddress all write
 * the one im field, and getIm and getAddress read it back.
 */
package contact;

import java.io.Serializable;

/**
 * An instant-messaging handle of a contact with the provider's protocol type as text.
 */
public class ContactIm implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String im;
    private String type;
    private String contactId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIm() {
        return im;
    }

    public void setIm(String im) {
        this.im = im;
    }

    /**
     * Another name for setIm; whichever of these setters runs last wins.
     */
    public void setHandle(String handle) {
        this.im = handle;
    }

    /** Same value as getIm. */
    public String getAddress() {
        return im;
    }

    public void setAddress(String address) {
        this.im = address;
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
