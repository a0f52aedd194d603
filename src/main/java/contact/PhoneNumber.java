/*
 * Serializable holder for one phone number, with its type code kept as text. getNumberType and
 * getLabel turn that text into the provider's integer code when the number is written back.
 */
package contact;

import java.io.Serializable;

/**
 * A phone number of a contact. The type is the phone provider's type code kept as text
 * ("1" home, "2" mobile, ...); contactId is the owning contact's row id as text.
 */
public class PhoneNumber implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String number;
    private String type;
    private String contactId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The type as the provider's integer code; 0 (custom) when the type is missing or not a number. */
    public int getNumberType() {
        try {
            // Spaces around the code are trimmed first, so " 2 " gives 2. Text such as "mobile"
            // throws NumberFormatException and ends as 0, the same as null.
            return type == null ? 0 : Integer.parseInt(type.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The type code written back to the phone's contacts provider. */
    public int getLabel() {
        return getNumberType();
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
