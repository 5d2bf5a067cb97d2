/*
 * Reads people who have an email from the platform contacts provider and turns each distinct
 * address into a Contact. Every public query builds a selection and its arguments and passes them
 * to queryEmails. queryEmails walks the email rows sorted by display name, keeps the first row for
 * each address regardless of case, and stops at the limit. getSystemContacts can then run
 * queryPhones once per contact to attach its numbers. Provider failures are logged and return
 * whatever was read before them, so callers get an empty or short list rather than an exception.
 */
package ru.pelraro.data.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.addressbook.AddressbookAutoCompleteAdapter;
import ru.pelraro.logic.addressbook.Suggestion;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reads the people with an email from the system address book (needs READ_CONTACTS); a failed
 * query gives no contacts.
 */
@LogConfig(logLevel = Level.D, logTag = "SystemContactsProviderHelper")
public class SystemContactsProviderHelper {

    private static final Log LOG = Log.getLog(SystemContactsProviderHelper.class);

    /**
     * queryEmails reads the cursor by position, so this order is fixed: 0 is the contact id, 1 the
     * address and 2 the display name.
     */
    private static final String[] EMAIL_PROJECTION = {
            ContactsContract.CommonDataKinds.Email.CONTACT_ID,
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.IN_VISIBLE_GROUP
    };

    /**
     * All members are static, so no instance is ever made.
     */
    private SystemContactsProviderHelper() {
    }

    /**
     * Every system contact with an email. Contacts outside the visible groups only with
     * includeInvisible; their phones are read unless emailsOnly.
     */
    public static List<Contact> getSystemContacts(Context context, boolean emailsOnly, boolean includeInvisible) {
        // A null selection takes every email row. Otherwise only rows whose contact is in a
        // visible group are taken.
        String selection = includeInvisible ? null : ContactsContract.Contacts.IN_VISIBLE_GROUP + " = 1";
        List<Contact> contacts = queryEmails(context, selection, null, 0);
        // This runs one provider query per contact, so 200 contacts with emails cost 200 more
        // queries. Each phone keeps a link back to its contact.
        if (!emailsOnly) {
            for (Contact contact : contacts) {
                contact.setPhones(queryPhones(context, contact));
            }
        }
        return contacts;
    }

    /**
     * The system contacts that have one of the emails.
     */
    public static List<Contact> matchEmails(Context context, String[] emails) {
        // An empty array gives an empty list without querying the provider.
        if (emails.length == 0) {
            return new ArrayList<>();
        }
        StringBuilder selection = new StringBuilder(ContactsContract.CommonDataKinds.Email.ADDRESS).append(" IN (");
        // Each email gets one placeholder, so three emails give ADDRESS IN (?, ?, ?) with the
        // emails bound as the arguments.
        for (int i = 0; i < emails.length; i++) {
            selection.append(i == 0 ? "?" : ", ?");
        }
        selection.append(')');
        return queryEmails(context, selection.toString(), emails, 0);
    }

    /**
     * Contacts whose name or email holds the text, at most limit of them.
     */
    public static List<Contact> getSudggestions(Context context, String text, int limit) {
        // The text "ann" becomes "%ann%" and is bound to both placeholders, so a match in either
        // the address or the name counts. The limit counts distinct addresses, not rows.
        String like = "%" + text + "%";
        return queryEmails(context, ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ? OR "
                + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", new String[]{like, like}, limit);
    }

    /**
     * Suggestions from the emails that start with one of the words (EMAIL_WORD_START_WITH) or hold
     * it (other types), at most limit of them.
     */
    public static List<Suggestion> getEmailStartWithSudggestions(Context context, String[] words, int limit,
                                                                AddressbookAutoCompleteAdapter.SudggestionType type) {
        boolean startWith = type == AddressbookAutoCompleteAdapter.SudggestionType.EMAIL_WORD_START_WITH;
        List<Suggestion> result = new ArrayList<>();
        if (words.length == 0) {
            return result;
        }
        StringBuilder selection = new StringBuilder();
        String[] args = new String[words.length];
        for (int i = 0; i < words.length; i++) {
            selection.append(i == 0 ? "" : " OR ").append(ContactsContract.CommonDataKinds.Email.ADDRESS).append(" LIKE ?");
            // With the words {"ann", "bob"}, start-with gives "ann%" and "bob%" and the other
            // types give "%ann%" and "%bob%". The terms are joined by OR, so any one word matching
            // is enough.
            args[i] = (startWith ? "" : "%") + words[i] + "%";
        }
        // Each distinct address becomes one suggestion tagged with the requested type, in
        // display-name order.
        for (Contact contact : queryEmails(context, selection.toString(), args, limit)) {
            result.add(new Suggestion(contact.getEmail(), contact.getDisplayName(), contact.getPriority(), type));
        }
        return result;
    }

    private static List<Contact> queryEmails(Context context, String selection, String[] args, int limit) {
        // The map is keyed by the lower-cased address and keeps insertion order. The result
        // therefore follows the cursor's name order, and case variants of one address count once.
        Map<String, Contact> contacts = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    EMAIL_PROJECTION, selection, args, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            // The limit is checked before each row is read: a limit of 2 stops once two distinct
            // addresses are kept, and a limit of 0 or less reads every row. A null cursor gives an
            // empty list.
            while (cursor != null && cursor.moveToNext() && (limit <= 0 || contacts.size() < limit)) {
                String email = cursor.getString(1);
                // Rows without an address are skipped, as are later rows for an address already
                // kept. With names sorted ascending, the alphabetically first name wins for a
                // shared address.
                if (email == null || contacts.containsKey(email.toLowerCase())) {
                    continue;
                }
                Contact contact = new SystemContact(cursor.getLong(0), email, cursor.getString(2));
                contacts.put(email.toLowerCase(), contact);
            }
        } catch (RuntimeException e) {
            // Any runtime failure, such as the SecurityException raised without READ_CONTACTS, is
            // logged and the contacts gathered so far are returned.
            LOG.e("Unable to read system contacts", e);
        } finally {
            // The cursor is closed on every path, including after a failure partway through.
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(contacts.values());
    }

    /**
     * The contact must be a SystemContact, because its systemId selects the phone rows.
     * queryEmails only makes SystemContacts, so getSystemContacts always passes one.
     */
    private static List<Phone> queryPhones(Context context, Contact contact) {
        List<Phone> phones = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{String.valueOf(((SystemContact) contact).systemId)}, null);
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is the phone type and column 1 the number, following the projection
                // above.
                phones.add(new Phone(contact, cursor.getInt(0), cursor.getString(1)));
            }
        } catch (RuntimeException e) {
            LOG.e("Unable to read system phones", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phones;
    }

    /**
     * A contact read from the system address book, with its id there.
     */
    private static class SystemContact extends Contact {
        private static final long serialVersionUID = 1L;
        /**
         * This is the contact id in the platform provider, and queryPhones uses it to find the
         * contact's phone rows.
         */
        final long systemId;

        SystemContact(long systemId, String email, String displayName) {
            super(null, email, null, null, displayName, 0);
            this.systemId = systemId;
        }
    }
}
