/*
 * Opens the mail database through OrmLite and decides what happens on each version change. A new
 * file gets one table per entry in ENTITIES. An upgrade runs the chained steps from
 * MailDatabaseMigration, then creates any absent tables and adds any absent columns from the
 * entity definitions; an exception anywhere on that path drops all tables and creates them again.
 * A downgrade always rebuilds the database. The helper also keeps the first database passed to
 * onOpen, so that getConnectionSource can replace a connection source whose database was closed.
 */
package ru.pelraro.data.sqlitehelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsCardImage;
import ru.pelraro.data.entities.AdsMailCategoryEntity;
import ru.pelraro.data.entities.AdsParallaxImage;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdsWhitelistEntity;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AdvertisingSettingsImpl;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.entities.LocalNotificationFilter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.data.entities.PendingOperation;
import ru.pelraro.data.entities.PongUrl;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.data.entities.RemovedAttachedFileIndex;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.entities.SmartReply;
import ru.pelraro.data.entities.UndoOperation;
import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo;
import ru.pelraro.data.migration.MailDatabaseMigration;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.logic.content.MailEntityReference;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;

/**
 * The mail database. A new install gets every table of the entities below; an older database is
 * brought up by the migration steps of MailDatabaseMigration, then gets the tables and columns it
 * still lacks. A database too old for the steps is built anew.
 */
@LogConfig(logLevel = Level.D, logTag = "DatabaseHelper")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final Log LOG = Log.getLog(DatabaseHelper.class);

    /**
     * The version the migration chain must reach. MailDatabaseMigration's seventeen steps run from
     * 146 up to this value, so each new step means raising it by one.
     */
    public static final int DATABASE_VERSION = 163;

    /**
     * Every table the app keeps. onCreate creates them and addMissingColumns checks them in this
     * order, and getTablesToTransfer hands out a copy. An entity left out of the list gets no
     * table from onCreate and no added columns on upgrade.
     */
    private static final List<Class<?>> ENTITIES = Collections.unmodifiableList(Arrays.<Class<?>>asList(
            MailboxProfile.class,
            MailBoxFolder.class,
            MailThread.class,
            MailMessage.class,
            MailThreadRepresentation.class,
            MetaThread.class,
            MailMessageContent.class,
            Attach.class,
            AttachLink.class,
            AttachCloud.class,
            AttachCloudStock.class,
            AttachMoney.class,
            SendMessagePersistParamsImpl.class,
            AttachPersistInfo.class,
            RemovedAttachedFileIndex.class,
            Filter.class,
            FilterCondition.class,
            LocalNotificationFilter.class,
            NewMailPush.class,
            RecentMailboxSearch.class,
            SmartReply.class,
            PendingOperation.class,
            PongUrl.class,
            UndoOperation.class,
            PendingSyncAction.class,
            ChangeSnoozeSyncInfo.class,
            ChangeMailCategorySyncInfo.class,
            ChangeFolderMarkSyncInfo.class,
            ChangeFolderMoveSyncInfo.class,
            MailEntityReference.class,
            PushGroupFilterEntity.class,
            PushFilterEntity.class,
            PushFilterActionEntity.class,
            UserProfileData.class,
            AdvertisingSettingsImpl.class,
            AdvertisingParameters.class,
            BannersContent.class,
            AdvertisingBanner.class,
            AdLocation.class,
            Interstitial.class,
            AdsProvider.class,
            AdsCard.class,
            AdsCardImage.class,
            AdsParallaxImage.class,
            AdsStatistic.class,
            AdvertisingUrl.class,
            AdsMailCategoryEntity.class,
            AdsWhitelistEntity.class
    ));

    private final Context context;
    /**
     * The first database that onOpen saw; getConnectionSource clears it once that database is
     * closed.
     */
    private SQLiteDatabase openedDatabase;

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Locks on this helper, the same monitor as the synchronized getConnectionSource, so its
        // check-and-clear and this check-and-store do not interleave.
        synchronized (this) {
            if (openedDatabase == null) {
                openedDatabase = db;
            }
        }
    }

    /**
     * The shrink closes the database to put the shrunk file in its place (DBShrinkHelper); the
     * connection source opened on the closed one is then replaced, so the next use opens the file.
     */
    @Override
    public synchronized ConnectionSource getConnectionSource() {
        // When the saved database is closed, the field is cleared so that the next onOpen stores
        // the reopened database. The parent's protected connectionSource is also swapped for a new
        // one on this helper.
        if (openedDatabase != null && !openedDatabase.isOpen()) {
            openedDatabase = null;
            connectionSource = new AndroidConnectionSource(this);
        }
        return super.getConnectionSource();
    }

    /**
     * The entities whose rows a database rebuild carries over.
     */
    public static Set<Class<?>> getTablesToTransfer() {
        // Returns a new set on each call, in ENTITIES order, so a caller may change it without
        // touching the list.
        return new LinkedHashSet<>(ENTITIES);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        LOG.i("Creating database " + getDatabaseName() + " version " + DATABASE_VERSION);
        try {
            // createTableIfNotExists leaves existing tables alone, which lets onUpgrade and
            // recreate call this method on a database that already holds some tables.
            for (Class<?> entity : ENTITIES) {
                TableUtils.createTableIfNotExists(connectionSource, entity);
            }
        } catch (SQLException e) {
            // Wrapped as an unchecked exception because onCreate cannot throw SQLException. Inside
            // onUpgrade it falls into the catch and leads to a rebuild; a second failure in that
            // rebuild's own onCreate is not caught.
            throw new IllegalStateException("Unable to create the database", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        LOG.i("Upgrading database from " + oldVersion + " to " + newVersion);
        try {
            // Example: from version 150 the chain starts at the step from 150 to 151 and runs
            // thirteen steps to 163. From a version below 146 there is no chain, and the exception
            // leads to the rebuild below.
            new MailDatabaseMigration(context).createMigration(oldVersion, newVersion).migrate(database);
            // Creates the tables of entities that are still absent after the steps. It must run
            // before addMissingColumns, whose ALTER TABLE needs each table to exist.
            onCreate(database, connectionSource);
            addMissingColumns(database, connectionSource);
        } catch (Exception e) {
            LOG.e("Upgrade failed, the database is built anew", e);
            recreate(database, connectionSource);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOG.i("Downgrading database from " + oldVersion + " to " + newVersion + ", it is built anew");
        // onDowngrade receives no connection source, so one is built on db for onCreate. Every
        // table is dropped, whatever the two versions are.
        recreate(db, new AndroidConnectionSource(db));
    }

    private void recreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Drops every table that getTables lists, including tables that belong to no entity,
        // before creating the entity tables again.
        for (String table : getTables(database)) {
            database.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
        onCreate(database, connectionSource);
    }

    private static List<String> getTables(SQLiteDatabase database) {
        // All names are read, and the cursor closed, before recreate runs any DROP, so no table is
        // dropped while the query is open. SQLite's own sqlite_ tables and Android's
        // android_metadata are filtered out because the app does not own them.
        List<String> tables = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tables;
    }

    /**
     * Columns the entities have and an upgraded table lacks are added empty.
     */
    private static void addMissingColumns(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        for (Class<?> entity : ENTITIES) {
            DatabaseTableConfig<?> config = DatabaseTableConfig.fromClass(connectionSource, entity);
            // extractFieldTypes fills the config's field types, which getFieldTypes below then
            // returns.
            config.extractFieldTypes(connectionSource);
            String table = config.getTableName();
            // Column names come back quoted, hence the backticks added around getColumnName in the
            // check below.
            Set<String> existing = ColumnsHelper.getColumns(database, table);
            for (FieldType fieldType : config.getFieldTypes(connectionSource.getDatabaseType())) {
                // A foreign collection has no column of its own in this table, so it is skipped. A
                // column that is already present is left as it is, with its type untouched.
                if (fieldType.isForeignCollection() || existing.contains("`" + fieldType.getColumnName() + "`")) {
                    continue;
                }
                // Example: a field added to an entity after its table was made is appended here,
                // and the rows already in the table hold NULL in the new column.
                database.execSQL("ALTER TABLE `" + table + "` ADD COLUMN `" + fieldType.getColumnName() + "`");
            }
        }
    }
}
