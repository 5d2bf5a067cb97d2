/*
 * Keeps one OrmLite database helper per application context and hands out DAOs over it. For each
 * entity class it puts an UpdatableDao in place and attaches the data manager's object cache when
 * MailboxCache lists the class. The URI methods resolve a table through UriMapper, run the call on
 * the helper's SQLite database and notify the URI after any change, so cursors returned by query
 * hear about it. Every path, static or instance, goes through getDataBaseHelper, which makes the
 * helper on first use while holding the HELPERS lock.
 */
package ru.pelraro.data.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Map;
import java.util.WeakHashMap;

import ru.pelraro.data.cache.MailboxCache;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The content provider of the mail database (authority com.my.mailbox.content). The app reads and
 * writes through the DAOs it hands out; over URIs it serves the rows of the table a URI names
 * (see UriMapper) and tells the URI's type.
 */
@LogConfig(logLevel = Level.D, logTag = "MailContentProvider")
public class MailContentProvider extends ContentProvider {

    private static final Log LOG = Log.getLog(MailContentProvider.class);

    public static final String AUTHORITY = UriMapper.AUTHORITY;
    public static final String DATABASE_NAME = "mailbox.db";

    // One helper per application object: a process has one, a test run builds one per test.
    private static final Map<Context, OrmLiteSqliteOpenHelper> HELPERS = new WeakHashMap<>();

    @Override
    public boolean onCreate() {
        // Makes the helper when the provider starts, so later calls find it already in HELPERS.
        // Returning true reports a successful start.
        getDataBaseHelper(getContext(), AUTHORITY);
        return true;
    }

    /**
     * The database helper of the provider with this authority, opened on first use.
     */
    public static OrmLiteSqliteOpenHelper getDataBaseHelper(Context context, String authority) {
        // The lock keeps two threads from making two helpers for one application. The key is the
        // application context, so every component of the app shares one helper.
        synchronized (HELPERS) {
            OrmLiteSqliteOpenHelper helper = HELPERS.get(context.getApplicationContext());
            if (helper == null) {
                // The authority is checked only when a helper has to be made; an unknown authority
                // then throws.
                if (!AUTHORITY.equals(authority)) {
                    throw new IllegalArgumentException("Unknown authority " + authority);
                }
                helper = new DatabaseHelper(context.getApplicationContext(), DATABASE_NAME);
                HELPERS.put(context.getApplicationContext(), helper);
            }
            return helper;
        }
    }

    /**
     * The DAO of an entity of the mail database; one per class, kept by OrmLite's DaoManager.
     */
    @SuppressWarnings("unchecked")
    public static <T, ID> Dao<T, ID> getDao(Context context, Class<T> entityClass) {
        // The helper is fetched before the lock is taken. getDataBaseHelper takes the same lock
        // itself, and Java monitors are reentrant.
        ConnectionSource connectionSource = getDataBaseHelper(context, AUTHORITY).getConnectionSource();
        synchronized (HELPERS) {
            // Lookup, replacement and cache attachment all run under one lock, so two callers
            // cannot register two DAOs for the same class.
            Dao<T, ID> dao = DaoManager.lookupDao(connectionSource, entityClass);
            // OrmLite makes plain DAOs of its own too (for tables it creates), which would not keep the cache in step.
            if (!(dao instanceof UpdatableDao)) {
                try {
                    dao = new UpdatableDao<>(connectionSource, entityClass);
                } catch (SQLException e) {
                    throw new IllegalStateException("Unable to create the DAO of " + entityClass, e);
                }
                // Registering it makes later lookups on this connection return the UpdatableDao.
                DaoManager.registerDao(connectionSource, dao);
            }
            // The entities the data manager's cache holds are read and written through it, so loads reach the screens.
            if (dao.getObjectCache() == null && MailboxCache.isCached(entityClass)) {
                try {
                    dao.setObjectCache(CommonDataManager.getInstance(context).getObjectCache());
                } catch (SQLException e) {
                    throw new IllegalStateException("Unable to cache the DAO of " + entityClass, e);
                }
            }
            return dao;
        }
    }

    /**
     * Each typed getter fixes the id type for its entity through the unchecked cast in getDao.
     * That type has to match the entity's id field.
     */
    public static Dao<MailboxProfile, String> getAccountDao(Context context) {
        return getDao(context, MailboxProfile.class);
    }

    public static Dao<MailMessage, Integer> getMailsDao(Context context) {
        return getDao(context, MailMessage.class);
    }

    public static Dao<MailMessageContent, Integer> getMailsContentDao(Context context) {
        return getDao(context, MailMessageContent.class);
    }

    public static Dao<Attach, String> getAttachDao(Context context) {
        return getDao(context, Attach.class);
    }

    public static Dao<AttachLink, Integer> getAttachLinkDao(Context context) {
        return getDao(context, AttachLink.class);
    }

    public static Dao<AttachCloud, Integer> getCloudAttachmentsDao(Context context) {
        return getDao(context, AttachCloud.class);
    }

    /**
     * Instance methods use the same static helper as the DAOs of this provider's application.
     */
    private OrmLiteSqliteOpenHelper helper() {
        return getDataBaseHelper(getContext(), AUTHORITY);
    }

    private static String tableOf(Uri uri) {
        String table = UriMapper.getResourceName(uri);
        // A URI that UriMapper cannot resolve, such as one with an empty path, throws instead of
        // falling back to a default table.
        if (table == null) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The table comes from the URI, for example account/any/folder reads the folder table. No
        // grouping or having clause is applied.
        Cursor cursor = helper().getReadableDatabase().query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // This registers the URI on the cursor, so the notifyChange calls made by insert, update
        // and delete reach whoever watches it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return UriMapper.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = helper().getWritableDatabase().insert(tableOf(uri), null, values);
        LOG.d("insert into " + uri + " row id = " + rowId);
        // SQLiteDatabase.insert returns -1 on failure; that case returns null and sends no notice.
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // For example, row 42 inserted at .../folder gives .../folder/42.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper().getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
        // Observers are told only when rows were actually deleted; a count of zero sends no
        // notice.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper().getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
        // As with delete, an update that touches no rows sends no notice.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
