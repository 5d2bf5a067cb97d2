/*
 * Holds one phone number of a contact as a row that OrmLite maps to contact_phone, linked to its
 * contact through an indexed foreign key column. The stored text is kept as entered, and
 * getNormalizedPhone derives a digits-only form from it on each call.
 */
package ru.pelraro.data.contact;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A phone number of a contact, row of contact_phone; type is the kind of number as the system
 * address book counts it.
 */
@DatabaseTable(tableName = Phone.TABLE_NAME)
public class Phone implements Serializable {

    private static final long serialVersionUID = 2951468000563316617L;

    public static final String TABLE_NAME = "contact_phone";

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mId;
    @DatabaseField(columnName = "contact_id", foreign = true, index = true)
    private Contact mContact;
    @DatabaseField(columnName = "type")
    private int mType;
    @DatabaseField(columnName = "phone_number")
    private String mPhoneNumber;

    /**
     * OrmLite builds the rows it reads through this no-argument constructor and then fills in the
     * fields.
     */
    public Phone() {
    }

    public Phone(Contact contact, int type, String phoneNumber) {
        mContact = contact;
        mType = type;
        mPhoneNumber = phoneNumber;
    }

    public Contact getContact() {
        return mContact;
    }

    /**
     * Package-private, so only code in this package can link a phone to another contact.
     */
    void setContact(Contact contact) {
        mContact = contact;
    }

    public int getType() {
        return mType;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * The number with its digits only, a leading '+' kept: "+7 (916) 123-45-67" gives
     * "+79161234567".
     */
    public String getNormalizedPhone() {
        if (mPhoneNumber == null) {
            return null;
        }
        // Every non-digit is dropped, including an inner '+'. The leading '+' test runs on the
        // trimmed original, so "  +7 1" still gives "+71" and "8 (916)" gives "8916".
        String digits = mPhoneNumber.replaceAll("[^0-9]", "");
        return mPhoneNumber.trim().startsWith("+") ? "+" + digits : digits;
    }

    @Override
    public String toString() {
        return "Phone{type=" + mType + ", number='" + mPhoneNumber + "'}";
    }
}
