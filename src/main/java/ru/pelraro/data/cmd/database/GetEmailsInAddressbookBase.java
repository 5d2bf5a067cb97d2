/*
 * Gathers the sender addresses of selected mail and returns those that appear in the Contact
 * content provider or, failing that, among system contacts. A subclass supplies queryEmails to
 * pick the messages. load chains three steps: it collects the sender set, matches it against
 * Contact.CONTENT_URI, and sends only the unmatched remainder to SystemContactsProviderHelper. The
 * parameters carry an account and an id array. Each command asks for the "DATABASE" executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.SystemContactsProviderHelper;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;

/**
 * T is bounded by AddressbookParams, so every subclass can read getAccount and getIds from
 * getParams.
 */
public abstract class GetEmailsInAddressbookBase<T extends GetEmailsInAddressbookBase.AddressbookParams> extends DatabaseCommand<T, MailMessage, Integer> {

    /**
     * Kept so the lookups can reach the content resolver and the system-contacts helper outside
     * the constructor.
     */
    private Context context;

    public GetEmailsInAddressbookBase(Context context, T params) {
        super(context, MailMessage.class, params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    /**
     * Sends the whole set to the helper in one call as an array, then keeps only the email of each
     * returned Contact; several contacts that share an address collapse into one entry.
     */
    private Set<String> findContactEmails(Set<String> emails) {
        List<Contact> contacts = SystemContactsProviderHelper.matchEmails(context, emails.toArray(new String[0]));
        Set<String> existedEmails = new HashSet<String>();
        for (Contact contact : contacts) {
            existedEmails.add(contact.getEmail());
        }
        return existedEmails;
    }

    /**
     * Builds one positional "?" per email, so the values are bound by the resolver rather than
     * pasted into the SQL text.
     */
    protected Set<String> queryExistingEmails(Set<String> emails) {
        StringBuilder queryBuilder = new StringBuilder();

        queryBuilder.append("email").append(" IN ( ");

        // one placeholder per email
        for (String email : emails) {
            queryBuilder.append("? ,");
        }
        // Removes the comma after the last placeholder; for two emails the text goes from "email
        // IN ( ? ,? ," to "email IN ( ? ,?  )".
        queryBuilder.deleteCharAt(queryBuilder.length() - 1);
        queryBuilder.append(" )");

        // The projection asks for both "_id" and "email", but only the "email" column is read
        // below.
        Cursor cursor = context.getContentResolver()
                .query(Contact.CONTENT_URI, new String[]{"_id", "email"}, queryBuilder.toString(), emails.toArray(new String[0]), null);
        Set<String> existedEmails = new HashSet<>();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                existedEmails.add(cursor.getString(cursor.getColumnIndex("email")));
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return existedEmails;
    }

    /**
     * Subclasses return the sender addresses for the given ids as a set, so repeated senders count
     * once.
     */
    abstract protected Set<String> queryEmails(Dao<MailMessage, Integer> dao, String... ids) throws SQLException;

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        try {
            // getIds returns a copy, so the subclass cannot change the array held by the params.
            Set<String> emails = queryEmails(dao, getParams().getIds());
            // Copied into a new HashSet because addAll below adds to it, and the returned set is
            // not assumed to be mutable.
            Set<String> existed = new HashSet<>(queryExistingEmails(emails));
            // Afterwards emails holds only addresses the content provider did not know.
            emails.removeAll(existed);
            // emails missing from the address book are looked up in the system contacts
            if (!emails.isEmpty()) {
                existed.addAll(findContactEmails(emails));
            }
            return new AsyncDbHandler.CommonResponse<>(existed);
        } catch (IllegalStateException e) {
            return new AsyncDbHandler.CommonResponse<MailMessage, Integer>(e);
        }
    }

    /**
     * Returns the email of the first token parsed from the From header, e.g. the bare address from
     * "Name <a@b>". When parsing gives no tokens, the raw From string is returned; when From is
     * null, null is returned and becomes a set entry.
     */
    protected String getSenderEmail(MailItem mailMessage) {
        if (mailMessage.getFrom() != null) {
            AddressToken[] addressTokens = AddressParser.parse(mailMessage.getFrom());
            if (addressTokens.length > 0) {
                return addressTokens[0].getEmail();
            }
        }
        return mailMessage.getFrom();
    }

    /**
     * Parameters are compared by value, so two commands built from equal account and id content
     * have equal params.
     */
    public static class AddressbookParams {
        private final String account;
        private final String[] ids;

        public AddressbookParams(String account, String... ids) {
            this.account = account;
            this.ids = ids;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass, not instanceof, so a subclass such as ThreadsParams never equals a plain
            // AddressbookParams.
            if (o == null || getClass() != o.getClass()) return false;

            AddressbookParams that = (AddressbookParams) o;

            if (account != null ? !account.equals(that.account) : that.account != null) return false;
            return Arrays.equals(ids, that.ids);

        }

        public String[] getIds() {
            // Returns a copy, so callers cannot change the stored ids; the varargs array is kept
            // as passed in the constructor.
            return Arrays.copyOf(ids, ids.length);
        }

        public String getAccount() {
            return account;
        }

        @Override
        public int hashCode() {
            int result = account != null ? account.hashCode() : 0;
            // A null ids array adds 0, matching Arrays.equals, which treats two null arrays as
            // equal.
            result = 31 * result + (ids != null ? Arrays.hashCode(ids) : 0);
            return result;
        }
    }

}
