/*
 * Exposes the contact and phone tables over one process-wide ORMLite helper, which is created
 * lazily and shared with callers of getDao. Every query, update and delete first goes through
 * resolve. It maps the URI path to a table plus a fixed filter and puts its arguments before the
 * caller's. Insert handles the phone path itself by looking up the owning contact. Successful
 * writes notify observers of the request URI, and query registers the cursor on that same URI.
 */
package ru.pelraro.data.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The content provider of the address book (authority com.my.mailbox.contacts), over its own
 * database. URIs: contact, contact/<_id>, contact/account/<account> and
 * contact/contact_phones/<account>/<email> (the phones of one contact).
 */
@LogConfig(logLevel = Level.D, logTag = "ContactsProvider")
public class ContactsProvider extends ContentProvider {

    private static final Log LOG = Log.getLog(ContactsProvider.class);

    public static final String AUTHORITY = "com.my.mailbox.contacts";
    private static final String DATABASE_NAME = "contacts.db";
    private static final int DATABASE_VERSION = 1;
    private static final String PHONES_PATH = "contact_phones";
    private static final String ACCOUNT_PATH = "account";

    /**
     * Shared by every provider instance and by getDao; built from the application context rather
     * than the one passed in.
     */
    private static Helper sHelper;

    private static synchronized Helper helper(Context context) {
        if (sHelper == null) {
            sHelper = new Helper(context.getApplicationContext());
        }
        return sHelper;
    }

    @SuppressWarnings("unchecked")
    public static <T, ID> Dao<T, ID> getDao(Context context, Class<T> entityClass) {
        try {
            return (Dao<T, ID>) DaoManager.createDao(helper(context).getConnectionSource(), entityClass);
        } catch (SQLException e) {
            LOG.e("Unable to create the DAO of " + entityClass, e);
            // Callers get null instead of an exception and must check for it.
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        helper(getContext());
        return true;
    }

    /**
     * Table, selection and arguments that a URI stands for, joined with the caller's.
     */
    private static final class Target {
        final String table;
        final String selection;
        final String[] args;

        Target(String table, String selection, String[] args) {
            this.table = table;
            this.selection = selection;
            this.args = args;
        }
    }

    private static Target resolve(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        // The first segment must be contact; anything else is rejected, as are shapes not matched
        // below.
        if (segments.isEmpty() || !Contact.TABLE_NAME.equals(segments.get(0))) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        if (segments.size() == 1) {
            return new Target(Contact.TABLE_NAME, selection, selectionArgs);
        }
        if (segments.size() == 2) {
            // contact/17 gives selection "_id = ?" with args ["17"]. With a caller selection x it
            // becomes "_id = ? AND (x)", with the caller's args after "17".
            return new Target(Contact.TABLE_NAME, and("_id = ?", selection), concat(new String[]{segments.get(1)}, selectionArgs));
        }
        if (segments.size() == 3 && ACCOUNT_PATH.equals(segments.get(1))) {
            return new Target(Contact.TABLE_NAME, and("account = ?", selection), concat(new String[]{segments.get(2)}, selectionArgs));
        }
        if (segments.size() == 4 && PHONES_PATH.equals(segments.get(1))) {
            // Filters phones through a subquery on account and email, so
            // contact/contact_phones/a/b matches phones of the contact whose account is a and
            // email is b. The email comparison here is exact, unlike Contact.equals.
            return new Target(Phone.TABLE_NAME,
                    and("contact_id IN (SELECT _id FROM " + Contact.TABLE_NAME + " WHERE account = ? AND email = ?)", selection),
                    concat(new String[]{segments.get(2), segments.get(3)}, selectionArgs));
        }
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    private static String and(String own, String selection) {
        // The caller's selection is parenthesised so that an OR inside it cannot escape the URI's
        // own filter.
        return selection == null || selection.isEmpty() ? own : own + " AND (" + selection + ")";
    }

    private static String[] concat(String[] own, String[] args) {
        // The URI's arguments come first because its clause is placed before the caller's in the
        // selection.
        if (args == null || args.length == 0) {
            return own;
        }
        String[] result = new String[own.length + args.length];
        System.arraycopy(own, 0, result, 0, own.length);
        System.arraycopy(args, 0, result, own.length, args.length);
        return result;
    }

    private SQLiteDatabase db() {
        return helper(getContext()).getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = resolve(uri, selection, selectionArgs);
        Cursor cursor = db().query(target.table, projection, target.selection, target.args, null, null, sortOrder);
        // Lets the cursor refresh when notifyChange is called for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Any two-segment path is reported as a single item; all others, including unsupported
        // ones, as a directory.
        return (segments.size() == 2 ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.") + AUTHORITY + ".contact";
    }

    /**
     * A phone is inserted under the contact its URI names; a contact as given.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> segments = uri.getPathSegments();
        long rowId;
        if (segments.size() == 4 && PHONES_PATH.equals(segments.get(1))) {
            // The contact must already exist; when none matches, nothing is inserted and null is
            // returned.
            Cursor cursor = db().query(Contact.TABLE_NAME, new String[]{"_id"}, "account = ? AND email = ?",
                    new String[]{segments.get(2), segments.get(3)}, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                // Copies the caller's values so that adding contact_id does not change them.
                ContentValues phone = new ContentValues(values);
                phone.put("contact_id", cursor.getLong(0));
                rowId = db().insert(Phone.TABLE_NAME, null, phone);
            } finally {
                cursor.close();
            }
        } else {
            // resolve only picks the table here. A contact/<id> or contact/account/<account> URI
            // still inserts the values into contact as given, ignoring the id or account in the
            // path.
            rowId = db().insert(resolve(uri, null, null).table, null, values);
        }
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI is always contact/<rowId>, even for a new phone row.
        return ContentUris.withAppendedId(Contact.CONTENT_URI, rowId);
    }

    /**
     * Removing contacts removes their phones as well.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = resolve(uri, selection, selectionArgs);
        if (Contact.TABLE_NAME.equals(target.table)) {
            // Phones are removed first because the subquery needs the contact rows still present.
            // With no selection at all, every phone of every contact is deleted.
            db().delete(Phone.TABLE_NAME, "contact_id IN (SELECT _id FROM " + Contact.TABLE_NAME
                    + (target.selection == null ? "" : " WHERE " + target.selection) + ")", target.args);
        }
        int count = db().delete(target.table, target.selection, target.args);
        // Observers are notified only when contact rows changed; the phone deletion above is not
        // counted.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = resolve(uri, selection, selectionArgs);
        int count = db().update(target.table, values, target.selection, target.args);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private static class Helper extends OrmLiteSqliteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, Contact.class);
                TableUtils.createTableIfNotExists(connectionSource, Phone.class);
            } catch (SQLException e) {
                throw new IllegalStateException("Unable to create the contacts database", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            // An upgrade only creates missing tables; existing tables are left as they are.
            onCreate(database, connectionSource);
        }
    }
}
