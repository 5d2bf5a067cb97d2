/*
 * Represents one added account as a row keyed by login, holding its order, authenticator type,
 * transport kind and a few stored switches. The password and a refreshed mark live only in memory,
 * since neither is a database field and both are transient. Static helpers ask the
 * AccountManagerWrapper whether an account still exists or carries the unauthorized mark, and they
 * filter lists of profiles by that mark. TransportType turns the stored transport into a command
 * factory, and switchTransport yields the profile to keep after a change. Profiles sort by order
 * number, then login, while equality uses the login alone.
 */
package ru.pelraro.data.entities;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.CookieManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.imap.ImapCommandFactory;
import ru.pelraro.data.transport.HttpTransportComposite;
import ru.pelraro.data.transport.TornadoCommandFactory;
import ru.pelraro.logic.navigation.CookieSanitizeManager;
import ru.pelraro.serverapi.MailCookie;

/**
 * An account added to the app, row of accounts keyed by login (_id).
 */
@DatabaseTable(tableName = MailboxProfile.TABLE_NAME)
public class MailboxProfile implements Serializable, Identifier<String>, Comparable<MailboxProfile> {

    private static final long serialVersionUID = 7403964338727744431L;

    public static final String TABLE_NAME = "accounts";
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/accounts");
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content.accounts";
    /**
     * Account type under which isUnauthorized looks the login up in the account manager.
     */
    public static final String ACCOUNT_TYPE = "com.my.mail";
    /**
     * Starting value of mTransportType for objects built in code.
     */
    public static final TransportType DEFAULT_TRANSPORT_TYPE = TransportType.HTTP;

    public enum TransportType {
        HTTP {
            @Override
            public TornadoCommandFactory createTransport() {
                return new HttpTransportComposite();
            }
        },
        IMAP {
            @Override
            public TornadoCommandFactory createTransport() {
                return new ImapCommandFactory();
            }
        };

        /**
         * A new command factory of this kind of account, for its mailbox context.
         */
        public abstract TornadoCommandFactory createTransport();
    }

    /**
     * The login itself is the primary key (id = true), not a generated number, so it must be set
     * before the row is saved, and equals and hashCode use it alone.
     */
    @DatabaseField(columnName = "_id", id = true)
    private String mLogin;
    /**
     * Not a database field and transient, so it is neither stored in the table nor written by Java
     * serialization; only the constructors set it.
     */
    private transient String mPassword;
    @DatabaseField(columnName = "order_number")
    private int mOrderNumber;
    @DatabaseField(columnName = "type", dataType = DataType.ENUM_STRING)
    private Authenticator.Type mType;
    /**
     * Stored by constant name, so HTTP and IMAP must keep their names for existing rows to read
     * back.
     */
    @DatabaseField(columnName = "transport_type", dataType = DataType.ENUM_STRING)
    private TransportType mTransportType = DEFAULT_TRANSPORT_TYPE;
    @DatabaseField(columnName = "settings_synced")
    private boolean mSettingsSynced;
    @DatabaseField(columnName = "mail_check_disabled")
    private boolean mMailCheckDisabled;
    @DatabaseField(columnName = "deny_personal_data_processing")
    private boolean mDenyPersonalDataProcessing;
    /**
     * Memory-only like the password; in this class it only ever goes from false to true, apart
     * from the copy constructor carrying it over.
     */
    private transient boolean mRefreshed;

    public MailboxProfile() {
    }

    public MailboxProfile(String login) {
        this(login, null);
    }

    public MailboxProfile(String login, String password) {
        mLogin = login;
        mPassword = password;
    }

    public MailboxProfile(MailboxProfile other) {
        // Copies every field, including the in-memory password and refreshed mark.
        mLogin = other.mLogin;
        mPassword = other.mPassword;
        mOrderNumber = other.mOrderNumber;
        mType = other.mType;
        mTransportType = other.mTransportType;
        mSettingsSynced = other.mSettingsSynced;
        mMailCheckDisabled = other.mMailCheckDisabled;
        mDenyPersonalDataProcessing = other.mDenyPersonalDataProcessing;
        mRefreshed = other.mRefreshed;
    }

    public static Uri getContentUri() {
        return CONTENT_URI;
    }

    public static Uri getContentUri(String login) {
        // The login is appended as an already encoded path segment, without escaping.
        return Uri.withAppendedPath(CONTENT_URI, login);
    }

    /**
     * An account is unauthorized when the account manager holds the unauthorized mark for it.
     */
    public static boolean isUnauthorized(String login, AccountManagerWrapper accountManager) {
        // Calling equals on the constant side means a null user-data value counts as not
        // unauthorized instead of throwing.
        return "value_unauthorized".equals(accountManager.getUserData(new Account(login, ACCOUNT_TYPE), "key_unauthorized"));
    }

    public static boolean isAccountDeleted(AccountManagerWrapper accountManager, String login) {
        // Deleted simply means the wrapper has no account under this login.
        return !accountManager.hasAccount(login);
    }

    public static boolean isAccountDeleted(Context context, String login) {
        return isAccountDeleted(Authenticator.getAccountManagerWrapper(context), login);
    }

    /**
     * Drops from the collection the profiles whose account is unauthorized.
     */
    public static void filterUnauthorized(Context context, Collection<MailboxProfile> profiles) {
        // One wrapper serves the whole loop.
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
        for (Iterator<MailboxProfile> it = profiles.iterator(); it.hasNext(); ) {
            if (isUnauthorized(it.next().getLogin(), accountManager)) {
                // Removing through the iterator avoids the ConcurrentModificationException that a
                // direct remove during iteration would raise; the collection must support removal.
                it.remove();
            }
        }
    }

    @Override
    public String getId() {
        return mLogin;
    }

    @Override
    public void setId(String login) {
        mLogin = login;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getPassword() {
        return mPassword;
    }

    public void clearPassword() {
        // Only the in-memory copy goes away; nothing stored changes, since the password is never
        // persisted.
        mPassword = null;
    }

    public int getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        mOrderNumber = orderNumber;
    }

    public Authenticator.Type getType() {
        return mType;
    }

    public void setType(Authenticator.Type type) {
        mType = type;
    }

    public TransportType getTransportType() {
        return mTransportType;
    }

    /**
     * The profile to keep after the transport change: this one when the transport stays, else a
     * copy that uses the new transport.
     */
    public MailboxProfile switchTransport(TransportType transportType) {
        if (transportType == mTransportType) {
            // The result is the same object exactly when the transport does not change. Example:
            // an HTTP profile asked for HTTP returns itself; asked for IMAP it returns a new
            // profile set to IMAP with every other field copied.
            return this;
        }
        MailboxProfile profile = new MailboxProfile(this);
        profile.mTransportType = transportType;
        return profile;
    }

    public boolean isSettingsSynced() {
        return mSettingsSynced;
    }

    public boolean isMailCheckDisabled() {
        return mMailCheckDisabled;
    }

    public boolean isDenyPersonalDataProcessing() {
        return mDenyPersonalDataProcessing;
    }

    public void setRefreshed() {
        mRefreshed = true;
    }

    public boolean isRefreshed() {
        return mRefreshed;
    }

    /**
     * Valid while the account exists in the account manager and is not marked unauthorized.
     */
    public boolean isValid(AccountManagerWrapper accountManager) {
        // hasAccount is checked first, so the user-data lookup runs only for an existing account.
        return accountManager.hasAccount(mLogin) && !isUnauthorized(mLogin, accountManager);
    }

    /**
     * Puts the stored session cookies of this account into the app-wide web cookie store.
     */
    public void setActiveSessionGlobally(Context context) {
        // Cookies are fetched for this login only; when none are stored, nothing is set.
        List<MailCookie> cookies = new CookieSanitizeManager(context).fetchItems(mLogin);
        CookieManager cookieManager = CookieManager.getInstance();
        for (MailCookie cookie : cookies) {
            // Each cookie is set for an https address built from its domain alone, with no path.
            cookieManager.setCookie("https://" + cookie.getDomain(), cookie.toCookieString());
        }
    }

    /**
     * In the order of the accounts, then by login.
     */
    @Override
    public int compareTo(@NonNull MailboxProfile another) {
        if (mOrderNumber != another.mOrderNumber) {
            // Compares instead of subtracting, which could overflow for far-apart values. Example:
            // order 1 against order 3 gives -1.
            return mOrderNumber < another.mOrderNumber ? -1 : 1;
        }
        // Equal order numbers fall back to the login text, with a null login compared as the
        // string null.
        return String.valueOf(mLogin).compareTo(String.valueOf(another.mLogin));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailboxProfile)) {
            return false;
        }
        MailboxProfile that = (MailboxProfile) o;
        // The login alone decides, matching the primary key; nulls equal only nulls.
        return mLogin != null ? mLogin.equals(that.mLogin) : that.mLogin == null;
    }

    @Override
    public int hashCode() {
        return mLogin != null ? mLogin.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Leaves out the password.
        return "MailboxProfile{login='" + mLogin + "', type=" + mType + ", transport=" + mTransportType + '}';
    }
}
