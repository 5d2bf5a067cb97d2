package ru.pelraro.logic.shrink;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.RemovedAttachedFileIndex;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.entities.SmartReply;
import ru.pelraro.data.sqlitehelper.ColumnsHelper;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;

@LogConfig(logLevel = Level.D, logTag = "TransferImpl")
public class TransferImpl implements Operation<TransferResult, DatabaseHelper> {
    private static final Log logger = Log.getLog(TransferImpl.class);
    /**
     * These are the classes excluded from mutableEntities. They are copied only by the selective
     * steps in transferMutable, not by the table-wide pass in transferImmutable.
     */
    private static final Set<Class<?>> immutableEntities = new LinkedHashSet<>();
    /**
     * Maps an entity class to the filter used when that class is copied in transferImmutable. Any
     * class not listed here falls back to WhereClause.EMPTY and is copied whole.
     */
    private static final Map<Class<?>, TransferImpl.WhereClause> whereClauses;

    static {
        immutableEntities.add(MailMessage.class);
        immutableEntities.add(MailMessageContent.class);
        immutableEntities.add(MailThread.class);
        immutableEntities.add(MailThreadRepresentation.class);

        immutableEntities.add(Attach.class);
        immutableEntities.add(AttachLink.class);
        immutableEntities.add(AttachCloud.class);
        immutableEntities.add(AttachCloudStock.class);
        immutableEntities.add(AttachMoney.class);
        immutableEntities.add(SmartReply.class);
    }

    static {
        whereClauses = new HashMap<>();

        whereClauses.put(MailBoxFolder.class, WhereClause.FOR_ACCOUNTS);

        whereClauses.put(PushFilterEntity.class, WhereClause.FOR_ACCOUNTS);
        whereClauses.put(PushFilterActionEntity.class, WhereClause.FOR_PUSH_FILTERS);

        whereClauses.put(Filter.class, WhereClause.FOR_ACCOUNTS);
        whereClauses.put(FilterCondition.class, WhereClause.FOR_FILTER_CONDITIONS);

        whereClauses.put(SendMessagePersistParamsImpl.class, WhereClause.FOR_ACCOUNTS);

        whereClauses.put(NewMailPush.class, WhereClause.FOR_NEW_PUSH);

        whereClauses.put(AttachPersistInfo.class, WhereClause.FOR_SEND_ATTACH_INFO);
        whereClauses.put(RemovedAttachedFileIndex.class, WhereClause.FOR_SEND_REMOVE_ATTACH_INDEX);
    }

    /**
     * Row limit applied to each LIMIT clause in transferMutable, once per account and folder pair.
     * A value of 0 or less disables the limit.
     */
    private final int batchSize;
    private final List<Class<?>> mutableEntities;

    public TransferImpl(Set<Class<?>> allEntities) {
        this(100, allEntities);
    }

    TransferImpl(int batchSize, Set<Class<?>> allEntities) {
        this.batchSize = batchSize;
        // The constructor takes a copy of allEntities and removes the immutable classes from it.
        // The caller's set is not modified.
        mutableEntities = new ArrayList<>(allEntities);
        mutableEntities.removeAll(immutableEntities);
    }

    @Override
    public TransferResult apply(DatabaseHelper origin, DatabaseHelper swap, CancellationCheck cancellationCheck) {
        // prepareAttach runs before the try block, so an exception thrown while attaching is not
        // turned into a Failure and is not followed by detach.
        prepareAttach(origin, swap);
        try {
            TransferResult result = transferImmutable(origin, swap, cancellationCheck);
            // Mutable data is copied only after the first phase succeeds. Otherwise the first
            // phase's result is returned unchanged.
            return TransferResult.isSuccess(result) ? transferMutable(origin, swap, cancellationCheck) : result;
        } catch (Exception e) {
            logger.w("Transfer failed: ", e);
            return new TransferResult.Failure(e);
        } finally {
            // Detaching runs on every path once the try block is entered, so the swap connection
            // is left unattached with synchronous ON and journal_mode DELETE.
            detach(swap);
        }
    }

    private void prepareAttach(DatabaseHelper origin, DatabaseHelper swap) {
        // The path is resolved from the helper's context and name rather than from an open
        // connection, so it can be used in the ATTACH statement.
        final String originPath = origin.getContext().getDatabasePath(origin.getDatabaseName()).getAbsolutePath();

        origin.getReadableDatabase(); // force helper to create database

        if (swap != null) {
            final SQLiteDatabase db = swap.getWritableDatabase();
            // The swap is a throwaway copy that is replaced or deleted afterwards, so durability
            // is relaxed here to speed up the bulk inserts. detach restores both settings.
            db.execSQL("PRAGMA synchronous = OFF");
            db.rawQuery("PRAGMA journal_mode = MEMORY", null).close();

            // After this, every "source.`table`" in the insert statements refers to the origin's
            // tables on the swap connection.
            db.execSQL("ATTACH DATABASE '" + originPath + "' AS source");
        }
    }

    private void detach(DatabaseHelper swap) {
        if (swap != null) {
            SQLiteDatabase db = swap.getWritableDatabase();
            db.execSQL("DETACH source");

            db.execSQL("PRAGMA synchronous = ON");
            db.rawQuery("PRAGMA journal_mode = DELETE", null).close();
        }
    }

    private TransferResult transferImmutable(DatabaseHelper origin, DatabaseHelper swap, CancellationCheck cancellationCheck) throws TransferException, InterruptedException {
        // Ids are computed for every class before the transaction opens. The inserts then run in
        // HashMap iteration order, not in the order of mutableEntities.
        final Map<Class<?>, String> whereIdentifiers = new HashMap<>();
        // The account ids are quoted strings, for example "\"a1\", \"a2\"". They are reused by
        // every FOR_ACCOUNTS clause and every selectIdsIfAccountExists query.
        final String originAccounts = joinColumn(selectAccountIds(origin), CursorReader.quotedColumn);

        for (Class<?> entityClass : mutableEntities) {
            logger.d("Transfer immutable entity " + entityClass);
            checkNotCancelled(cancellationCheck);
            WhereClause whereClause = whereClauseFor(entityClass);
            // For EMPTY this stores null, which HashMap accepts. EMPTY.formulate ignores it and
            // returns an empty filter, so the whole table is copied.
            String originIds = whereClause.prepareWhereIdentifiers(origin, originAccounts);
            whereIdentifiers.put(entityClass, originIds);
        }

        SQLiteDatabase db = swap.getWritableDatabase();
        // All first-phase inserts share one transaction, so a failure or cancellation inside the
        // loop rolls back every one of them.
        db.beginTransaction();
        try {
            for (Map.Entry<Class<?>, String> entry : whereIdentifiers.entrySet()) {
                Class<?> entityClass = entry.getKey();
                checkNotCancelled(cancellationCheck);
                // Offset and limit 0 means no ORDER BY and no LIMIT, so every matching row is
                // copied.
                executeInsert(entityClass, swap, whereClauseFor(entityClass).formulate(entry.getValue()), OrderBy.unordered, 0);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return new TransferResult.Success();
    }

    private WhereClause whereClauseFor(Class<?> entityClass) {
        TransferImpl.WhereClause whereClause = TransferImpl.WhereClause.EMPTY;
        if (whereClauses.containsKey(entityClass)) {
            whereClause = whereClauses.get(entityClass);
        }
        return whereClause;
    }

    private void checkNotCancelled(CancellationCheck cancellationCheck) throws InterruptedException {
        // Inactive means stop. The thrown InterruptedException is caught in apply and returned as
        // a Failure.
        if (!cancellationCheck.isActive()) {
            throw new InterruptedException();
        }
    }

    private TransferResult transferMutable(DatabaseHelper origin, DatabaseHelper swap, CancellationCheck cancellationCheck) throws SQLException, TransferException, InterruptedException {
        // Where clauses are collected from the origin first, then applied in one transaction. The
        // folder cursor is closed after each account, and the account cursor after the loop.
        final Cursor accounts = selectAccountIds(origin);
        final SQLiteDatabase db = swap.getWritableDatabase();

        final List<String> accountFolderWhere = new ArrayList<>();
        final List<String> folderWhere = new ArrayList<>();

        while (accounts.moveToNext()) {
            checkNotCancelled(cancellationCheck);
            String accountId = accounts.getString(0);
            Cursor folders = selectFolderIds(origin, accountId);
            while (folders.moveToNext()) {
                long folderId = folders.getLong(0);
                // Each account and folder pair gets its own clause, for example WHERE (account =
                // "a1") AND (mFolder = 3). That gives a separate LIMIT for each pair.
                accountFolderWhere.add(accountFolderWhereClause(accountId, folderId));
                // The thread id list for the account is queried again for each folder of that
                // account.
                folderWhere.add(folderWhereClause(origin, accountId, folderId));
            }
            folders.close();
        }
        accounts.close();

        db.beginTransaction();
        try {
            checkNotCancelled(cancellationCheck);
            // Sorting by _id descending with LIMIT batchSize keeps, per account and folder, the
            // batchSize rows with the highest _id values.
            insertAll(MailMessage.class, swap, accountFolderWhere, OrderBy.descendingBy("_id"), batchSize);
            checkNotCancelled(cancellationCheck);
            // Representations are sorted by "last" descending and limited to batchSize per folder,
            // within the threads of that folder's account.
            insertAll(MailThreadRepresentation.class, swap, folderWhere, OrderBy.descendingBy("last"), batchSize);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        checkNotCancelled(cancellationCheck);
        // These ids are read back from the swap, so only contents and smart replies belonging to
        // messages already copied are transferred next.
        final Map<String, String> contentWhere = accountToMessageIds(swap);
        // transferMessageContents and transferSmartReplies run outside any explicit transaction,
        // so each insert commits on its own.
        transferMessageContents(swap, contentWhere);

        final String messageContentIds = messageContentIds(swap);
        // Thread ids come from the copied representations, so only threads that have a kept
        // representation reach transferThreadsByIds.
        final String threadIds = threadIdsFromRepresentations(swap);

        transferSmartReplies(swap, contentWhere);

        db.beginTransaction();
        try {
            checkNotCancelled(cancellationCheck);
            // The attachment tables and threads are inserted in one transaction that is committed
            // or rolled back as a unit.
            transferAttaches(swap, messageContentIds);
            transferAttachLinks(swap, messageContentIds);
            transferAttachMoney(swap, messageContentIds);
            transferAttachClouds(swap, messageContentIds);
            transferAttachCloudStocks(swap, messageContentIds);
            transferThreadsByIds(swap, threadIds);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return new TransferResult.Success();
    }

    private <T> void insertAll(Class<T> cls, DatabaseHelper swap, List<String> folderWhere, OrderBy orderBy, int limitBy) throws TransferException {
        for (String where : folderWhere) {
            executeInsert(cls, swap, where, orderBy, limitBy);
        }
    }

    private void transferThreadsByIds(DatabaseHelper swap, String threadIds) throws TransferException {
        executeInsert(MailThread.class, swap,
                buildWhere("id" + " IN (" + threadIds + ")"), OrderBy.unordered, 0);
    }

    /**
     * Reads the mail_thread column with getInt and returns it as a comma-separated list. An empty
     * table gives "", which makes the later "id IN ()" match no rows in SQLite.
     */
    private String threadIdsFromRepresentations(DatabaseHelper swap) {
        Cursor cursor = swap.getReadableDatabase().rawQuery("SELECT mail_thread FROM mail_thread_representation", null);
        return joinColumn(cursor, CursorReader.intColumn);
    }

    private String folderWhereClause(DatabaseHelper origin, String accountId, long folderId) throws TransferException {
        String accountThreadIds = threadIdsForAccount(origin, accountId);
        return buildWhere(
                "folder_id = " + folderId,
                "mail_thread IN (" + accountThreadIds + ")");
    }

    private String threadIdsForAccount(DatabaseHelper origin, String accountId) {
        Cursor cursor = origin.getReadableDatabase().rawQuery(
                "SELECT id FROM mail_thread WHERE account = \"" + accountId + "\"", null);
        return joinColumn(cursor, CursorReader.intColumn);
    }

    private String accountFolderWhereClause(String accountId, long folderId) {
        return buildWhere(
                "account = \"" + accountId + "\"",
                "mFolder = " + folderId
        );
    }

    private void transferMessageContents(DatabaseHelper swap, Map<String, String> contentWhere) throws TransferException {
        for (Map.Entry<String, String> entry : contentWhere.entrySet()) {
            // Values come from accountToMessageIds and are quoted. The key already carries its
            // quotes, so "account = " + accountId needs no extra quoting.
            String contentIds = "_id IN (" + entry.getValue() + ")";
            String accountId = entry.getKey();
            executeInsert(MailMessageContent.class, swap,
                    buildWhere(
                            "account = " + accountId,
                            contentIds), OrderBy.unordered, 0);
        }
    }

    private void transferAttaches(DatabaseHelper swap, String messageIds) throws TransferException {
        executeInsert(Attach.class, swap,
                buildWhere("mMessageContent_id IN (" + messageIds + ")"),
                OrderBy.unordered, 0);
    }

    private void transferSmartReplies(DatabaseHelper swap, Map<String, String> contentWhere) throws TransferException {
        for (Map.Entry<String, String> entry : contentWhere.entrySet()) {
            String messageIds = "message_id IN (" + entry.getValue() + ")";
            String accountId = entry.getKey();
            executeInsert(SmartReply.class, swap,
                    buildWhere(
                            "account = " + accountId,
                            messageIds), OrderBy.unordered, 0);
        }
    }

    private void transferAttachLinks(DatabaseHelper swap, String messageIds) throws TransferException {
        executeInsert(AttachLink.class, swap,
                buildWhere("messageContent_id IN (" + messageIds + ")"),
                OrderBy.unordered, 0);
    }

    private void transferAttachClouds(DatabaseHelper swap, String messageIds) throws TransferException {
        executeInsert(AttachCloud.class, swap,
                buildWhere("messageContent IN (" + messageIds + ")"),
                OrderBy.unordered, 0);
    }

    private void transferAttachCloudStocks(DatabaseHelper swap, String messageIds) throws TransferException {
        executeInsert(AttachCloudStock.class, swap,
                buildWhere("messageContent IN (" + messageIds + ")"),
                OrderBy.unordered, 0);
    }

    private void transferAttachMoney(DatabaseHelper swap, String messageIds) throws TransferException {
        executeInsert(AttachMoney.class, swap, buildWhere(
                "message_content IN (" + messageIds + ") OR " +
                        "message_content IS NULL"),
                OrderBy.unordered, 0);
    }

    private String messageContentIds(DatabaseHelper swap) {
        Cursor messageContentids = swap.getReadableDatabase().rawQuery(
                "SELECT id FROM mail_message_content", null);
        return joinColumn(messageContentids, CursorReader.intColumn);
    }

    private Map<String, String> accountToMessageIds(DatabaseHelper swap) {
        Cursor messageIds = swap.getReadableDatabase().rawQuery("SELECT _id, account FROM mail_message", null);
        // Groups message ids by account. For example, rows (5, a) and (7, a) give {"\"a\"":
        // "\"5\", \"7\""}.
        return groupColumns(messageIds, CursorReader.quotedSecondColumn, CursorReader.quotedColumn);
    }

    private static Map<String, String> groupColumns(Cursor cursor, CursorReader key, CursorReader value) {
        Map<String, StringBuilder> valueAggregator = new HashMap<>();
        // An empty cursor produces an empty map, so the loops over contentWhere do nothing. The
        // cursor is not closed here.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String k = key.read(cursor);
                String v = value.read(cursor);
                appendValue(valueAggregator, k, v);
            }
        }

        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, StringBuilder> entry : valueAggregator.entrySet()) {
            map.put(entry.getKey(), entry.getValue().toString());
        }

        return map;
    }

    private static void appendValue(Map<String, StringBuilder> valueAggregator, String k, String v) {
        StringBuilder builder = valueAggregator.get(k);
        if (builder == null) {
            // The first value for a key starts its builder, and later values are appended after ",
            // ". That gives the same format as joinColumn, grouped per key.
            builder = new StringBuilder(v);
            valueAggregator.put(k, builder);
        } else {
            builder.append(", ").append(v);
        }
    }

    private static String joinColumn(Cursor cursor, CursorReader reader) {
        final StringBuilder builder = new StringBuilder();

        // The first value is written without a separator, and the loop prefixes the others. For
        // example, values 1, 2 and 3 give "1, 2, 3". An empty cursor gives "".
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            builder.append(reader.read(cursor));

            while (cursor.moveToNext()) {
                builder.append(", ").append(reader.read(cursor));
            }
        }

        // The cursor is closed here, so callers hand over ownership of their cursors to this
        // method.
        cursor.close();

        return builder.toString();
    }

    private Cursor selectAccountIds(DatabaseHelper origin) {
        return origin.getReadableDatabase().rawQuery("SELECT _id FROM accounts", null);
    }

    private Cursor selectFolderIds(DatabaseHelper origin, String accountId) {
        return origin.getReadableDatabase().rawQuery(
                "SELECT _id FROM folder WHERE account = \"" + accountId + "\"", null);
    }


    /**
     * Each clause is wrapped in parentheses and they are joined with AND. For example, ("a = 1",
     * "b IN (2)") gives "WHERE (a = 1) AND (b IN (2))". No clauses gives "".
     */
    private String buildWhere(String... clauses) {
        final StringBuilder builder = new StringBuilder();

        if (clauses.length > 0) {
            builder.append("WHERE (").append(clauses[0]).append(")");
            for (int i = 1; i < clauses.length; i++) {
                builder.append(" AND (").append(clauses[i]).append(")");
            }
        }

        return builder.toString();
    }

    private <T> void executeInsert(Class<T> entityClass, DatabaseHelper swap, String whereClause, OrderBy orderBy, int limitBy) throws TransferException {
        SQLiteDatabase db = swap.getWritableDatabase();
        try {
            // The table name is resolved through ORMLite from the entity class. Any failure,
            // whether here or in the SQL, is wrapped with the entity class so DBShrinkHelper can
            // report which table failed.
            String tableName = DatabaseTableConfig.extractTableName(swap.getConnectionSource().getDatabaseType(), entityClass);
            db.execSQL(buildInsertSql(db, tableName, whereClause, orderBy, limitBy));
        } catch (Exception e) {
            throw new TransferException(entityClass, e);
        }
    }

    private String buildInsertSql(SQLiteDatabase db, String tableName, String where, OrderBy orderBy, int limitBy) {
        // The column set is read from the swap database's table. The same list is used on both
        // sides, so the source table must have every one of those columns.
        final Set<String> columns = ColumnsHelper.getColumns(db, tableName);

        // For example: INSERT INTO `t` (a, b) SELECT a, b FROM source.`t` WHERE (…) ORDER BY _id
        // DESC LIMIT 100.
        return "INSERT INTO " + "`" + tableName + "`"
                + " (" + TextUtils.join(", ", columns) + ")"
                + " SELECT " + TextUtils.join(", ", columns)
                + " FROM source.`" + tableName + "` " + where
                + " " + orderBy.toSql()
                + (limitBy > 0 ? (" LIMIT " + limitBy) : "");
    }

    /**
     * Each constant has two steps. prepareWhereIdentifiers reads ids from the origin before
     * copying starts. formulate turns that list into the WHERE text used in the insert.
     */
    private enum WhereClause {
        EMPTY {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper origin, String originAccounts) {
                return null;
            }

            @Override
            String formulate(String identifiers) {
                return "";
            }
        },

        FOR_ACCOUNTS {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper origin, String originAccounts) {
                return originAccounts;
            }

            @Override
            String formulate(String identifiers) {
                return "WHERE account IN (" + identifiers + ")";
            }
        },

        FOR_PUSH_FILTERS {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper origin, String originAccounts) {
                // Push filter item ids are read as longs for the accounts present in the origin,
                // and the action rows are copied by item_id.
                return joinColumn(selectIdsIfAccountExists(origin, "push_filter_item", "_id", "account", originAccounts), CursorReader.longColumn);
            }

            @Override
            String formulate(String identifiers) {
                return "WHERE item_id IN ( " + identifiers + ")";
            }
        },

        FOR_FILTER_CONDITIONS {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper origin, String originAccounts) {
                // Filter ids are quoted strings, so FilterCondition rows are matched by filter_id
                // against text values.
                return joinColumn(selectIdsIfAccountExists(origin, "filters_table", "id", "account", originAccounts), CursorReader.quotedColumn);
            }

            @Override
            String formulate(String identifiers) {
                return "WHERE filter_id IN ( " + identifiers + ")";
            }
        },

        FOR_NEW_PUSH {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper origin, String originAccounts) {
                return joinColumn(selectIdsIfAccountExists(origin, "mail_message", "_id", "account", originAccounts), CursorReader.quotedColumn);
            }

            @Override
            String formulate(String identifiers) {
                return "WHERE message_id IN ( " + identifiers + ")";
            }
        },

        FOR_SEND_ATTACH_INFO {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper origin, String originAccounts) {
                return joinColumn(selectIdsIfAccountExists(origin, "send_message_persist_parameters", "id", "account", originAccounts), CursorReader.longColumn);
            }

            @Override
            String formulate(String identifiers) {
                return "WHERE send_params_id IN ( " + identifiers + ")";
            }
        },

        FOR_SEND_REMOVE_ATTACH_INDEX {
            @Override
            String prepareWhereIdentifiers(DatabaseHelper origin, String originAccounts) {
                return joinColumn(selectIdsIfAccountExists(origin, "send_message_persist_parameters", "id", "account", originAccounts), CursorReader.longColumn);
            }

            @Override
            String formulate(String identifiers) {
                return "WHERE send_params_id IN ( " + identifiers + ")";
            }
        };

        /**
         * fromAccounts is the quoted account id list built in transferImmutable.
         */
        abstract String prepareWhereIdentifiers(DatabaseHelper database, String fromAccounts);

        abstract String formulate(String fromIdentifiers);

        /**
         * Despite its parameter name, this is called with the origin helper. It returns an open
         * cursor that joinColumn closes.
         */
        protected Cursor selectIdsIfAccountExists(DatabaseHelper swap, String filters, String idName, String accountName, String originAccounts) {
            return swap.getReadableDatabase().rawQuery("SELECT " + idName + " FROM " + filters + " WHERE " + accountName + " IN (" + originAccounts + ")", null);
        }
    }

    private interface CursorReader {
        String read(Cursor cursor);

        /**
         * intColumn and longColumn read the first column as a number without quotes. quotedColumn
         * wraps it in double quotes, and quotedSecondColumn does the same for the second column.
         */
        CursorReader intColumn = new CursorReader() {
            @Override
            public String read(Cursor cursor) {
                return Integer.toString(cursor.getInt(0));
            }
        };

        CursorReader longColumn = new CursorReader() {
            @Override
            public String read(Cursor cursor) {
                return Long.toString(cursor.getLong(0));
            }
        };

        CursorReader quotedColumn = new CursorReader() {
            @Override
            public String read(Cursor cursor) {
                return "\"" + cursor.getString(0) + "\"";
            }
        };

        CursorReader quotedSecondColumn = new CursorReader() {
            @Override
            public String read(Cursor cursor) {
                return "\"" + cursor.getString(1) + "\"";
            }
        };
    }

    private static class OrderBy {
        /**
         * unordered produces no ORDER BY text at all.
         */
        final static OrderBy unordered = new OrderBy("", Sort.NONE);

        static OrderBy descendingBy(String column) {
            return new OrderBy(column, Sort.DESC);
        }

        private final String column;
        private final Sort direction;

        private OrderBy(String column, Sort direction) {
            this.column = column;
            this.direction = direction;
        }

        private enum Sort {
            ASC, DESC, NONE
        }

        String toSql() {
            // For example, descendingBy("last") gives "ORDER BY last DESC".
            return direction != Sort.NONE ? "ORDER BY " + column + " " + direction.name() : "";
        }
    }

}
