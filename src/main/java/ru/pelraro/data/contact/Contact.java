/*
 * Persisted through ORMLite, with phones loaded eagerly as a foreign collection, and exposed by
 * ContactsProvider through CONTENT_URI. The full constructor derives the search-word columns from
 * the email and the chosen display name, and the getters rebuild them when a row lacks them.
 * Equality and hash use only the lower-cased email, so contacts from different accounts or with
 * different names can compare equal.
 */
package ru.pelraro.data.contact;

import android.net.Uri;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An address book entry of an account, row of contact in the contacts database. Two contacts with
 * the same email (in any case) are the same person. The words columns hold the words of the email and of the names, each with a leading
 * '*', for prefix search.
 */
@DatabaseTable(tableName = Contact.TABLE_NAME)
public class Contact implements Serializable {

    private static final long serialVersionUID = -6330716893950180617L;

    public static final String TABLE_NAME = "contact";
    /**
     * The path segment must match TABLE_NAME, which is the first segment the provider's resolve
     * accepts.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + ContactsProvider.AUTHORITY + "/contact");

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mId;
    @DatabaseField(columnName = "account", index = true)
    private String mAccount;
    @DatabaseField(columnName = "email", index = true)
    private String mEmail;
    @DatabaseField(columnName = "display_name")
    private String mDisplayName;
    @DatabaseField(columnName = "name")
    private String mName;
    @DatabaseField(columnName = "lastname")
    private String mLastName;
    @DatabaseField(columnName = "priority")
    private int mPriority;
    @DatabaseField(columnName = "email_words")
    private String mEmailWords;
    @DatabaseField(columnName = "name_words")
    private String mNameWords;
    /**
     * foreignFieldName must match the field in Phone that points back to its contact.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "mContact")
    private Collection<Phone> mPhones = new ArrayList<>();
    /**
     * Not a database column, and being transient it is not serialized either.
     */
    private transient boolean mSelected;

    public Contact() {
    }

    public Contact(String account, String email, String name, String lastName, String displayName, int priority) {
        mAccount = account;
        mEmail = email;
        mName = name;
        mLastName = lastName;
        mDisplayName = displayName;
        mPriority = priority;
        mEmailWords = words(email);
        // Called after all fields are set, so the name words come from the display name, else the
        // full name, else the email.
        mNameWords = words(getDisplayName());
    }

    /**
     * The name to show: the display name, else first and last name, else the email.
     */
    public static String getDisplayName(String email, String name, String lastName, String displayName) {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        // Null parts become empty and the join is trimmed, so a null name with last name "Doe"
        // gives "Doe". If both are empty, the email is returned, which may itself be null.
        String full = ((name == null ? "" : name) + " " + (lastName == null ? "" : lastName)).trim();
        return full.isEmpty() ? email : full;
    }

    /**
     * The words of a text, each prefixed with '*': "ivan.petrov@mail" gives "*ivan *petrov *mail".
     */
    static String words(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Lower-cased first, then split on any run of characters that are not letters or digits. A
        // leading separator yields an empty first token, which is skipped.
        for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                builder.append(builder.length() == 0 ? "" : " ").append('*').append(word);
            }
        }
        return builder.toString();
    }

    public Integer getId() {
        return mId;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return getDisplayName(mEmail, mName, mLastName, mDisplayName);
    }

    public String getName() {
        return mName;
    }

    public String getLastName() {
        return mLastName;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getEmailWords() {
        // Rows stored without a words column get it computed on the fly; nothing is written back.
        return mEmailWords == null ? words(mEmail) : mEmailWords;
    }

    public String getNameWords() {
        return mNameWords == null ? words(getDisplayName()) : mNameWords;
    }

    public Collection<Phone> getPhones() {
        return mPhones;
    }

    public void setPhones(List<Phone> phones) {
        // Copies the list, then claims only phones without an owner; phones already attached to
        // another contact keep that contact.
        mPhones = new ArrayList<>(phones);
        for (Phone phone : mPhones) {
            if (phone.getContact() == null) {
                phone.setContact(this);
            }
        }
    }

    /**
     * How to reach the contact: the email, else the first phone number.
     */
    public String getConnectData() {
        // An empty email with no phones still returns the email, whether empty or null.
        if (!TextUtils.isEmpty(mEmail) || mPhones.isEmpty()) {
            return mEmail;
        }
        return mPhones.iterator().next().getPhoneNumber();
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public Contact copy() {
        // Going through the constructor recomputes the word columns from the current fields rather
        // than copying the stored ones.
        Contact copy = new Contact(mAccount, mEmail, mName, mLastName, mDisplayName, mPriority);
        copy.mId = mId;
        copy.mSelected = mSelected;
        // The new list holds the same Phone objects. setPhones leaves them pointing at this
        // contact, because they already have one.
        copy.setPhones(new ArrayList<>(mPhones));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact that = (Contact) o;
        // Two null emails are equal, and the account is ignored.
        return mEmail != null ? mEmail.equalsIgnoreCase(that.mEmail) : that.mEmail == null;
    }

    @Override
    public int hashCode() {
        // Lower-cases so the hash agrees with the case-insensitive equals.
        return mEmail != null ? mEmail.toLowerCase().hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Contact{email='" + mEmail + "', account='" + mAccount + "', name='" + getDisplayName() + "'}";
    }
}
