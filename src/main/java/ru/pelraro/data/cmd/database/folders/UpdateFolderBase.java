/*
 * Provides the shared steps that subclasses chain in process() when they rewrite whole folders.
 * Each step first builds a select of the rows it is about to change and hands it to
 * markTableUpdated, which exports those rows for undo into the command's result sink. The step
 * then builds an UPDATE over the same account and id condition and leaves the column values to an
 * abstract hook. load only forwards to process, so the subclass picks which steps run and in what
 * order. In each step the export must come before the update, or the saved rows would already hold
 * the new values.
 */
package ru.pelraro.data.cmd.database.folders;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DaoFactory;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.FolderData;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MetaThread;

/**
 * Base of the database commands that act on whole folders of an account: the steps (store the
 * folders' server info, move their messages, empty them, mark them not synced, empty their meta
 * threads) each export the rows they change for undo first; the subclass says what each step
 * writes and runs them in process().
 */
public abstract class UpdateFolderBase<P, T, ID> extends DatabaseCommand<P, T, ID> {

    public UpdateFolderBase(Context context, Class<T> entityClass, P params) {
        super(context, entityClass, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<T, ID> load(Dao<T, ID> dao) throws SQLException {
        return process(dao);
    }

    public abstract AsyncDbHandler.CommonResponse<T, ID> process(@NonNull Dao<T, ID> dao) throws SQLException;

    protected Context getContext() {
        return getAppContext();
    }

    protected DaoFactory getDatabaseHelper() {
        return asDaoFactory();
    }

    /**
     * Returns a raw DAO for callers whose entity type is known only at run time.
     */
    @SuppressWarnings("rawtypes")
    protected Dao getRawDao(Class<?> entityClass) {
        return getTypedDao(entityClass);
    }

    protected <E> Dao<E, Integer> getEntityDao(Class<E> entityClass) {
        return getTypedDao(entityClass);
    }

    /**
     * The table name labels the exported rows, and the builder's where decides which rows are
     * saved, so it must select exactly what the following update changes.
     */
    protected <V> void markTableUpdated(String tableName, Class<V> entityClass, QueryBuilder<V, ?> builder) throws SQLException {
        exportRaw(tableName, entityClass, builder);
    }

    /**
     * Exposes the result sink that markTableUpdated fills, which holds the undo data gathered by
     * the steps run so far.
     */
    protected FolderData getChangedItems() {
        return getResultSink();
    }

    /**
     * Stores the server state each folder was moved at (last change time and last message id).
     */
    protected int updateFolderInfo(String account, List<FolderInfo> folders) throws SQLException {
        // Each folder gets its own export and update because each one receives its own server
        // values. The return is the sum, so three matched folders give 3.
        int updated = 0;
        Dao<MailBoxFolder, Long> folderDao = getTypedDao(MailBoxFolder.class);
        for (FolderInfo info : folders) {
            QueryBuilder<MailBoxFolder, Long> rows = folderDao.queryBuilder();
            rows.where().eq("account", account).and().eq("_id", info.getFolderId());
            markTableUpdated("folder", MailBoxFolder.class, rows);
            UpdateBuilder<MailBoxFolder, Long> update = folderDao.updateBuilder();
            // Only these two columns are written; every other folder column keeps its value.
            update.updateColumnValue("server_last_modified", info.getLastUpdateTime());
            update.updateColumnValue("server_last_message_id", info.getServerLastMessageId());
            update.where().eq("account", account).and().eq("_id", info.getFolderId());
            // A folder id that does not belong to the account updates 0 rows and adds nothing to
            // the total.
            updated += update.update();
        }
        return updated;
    }

    /**
     * Moves the messages of the given folders: the subclass sets the new folder and the change
     * bits, and sees the messages before they move.
     */
    protected int moveMessages(String account, List<Long> folderIds) throws SQLException {
        // An empty id list returns before anything is exported or queried, so nothing is recorded
        // for undo and no empty IN clause is built.
        if (folderIds.isEmpty()) {
            return 0;
        }
        Dao<MailMessage, Integer> messageDao = getTypedDao(MailMessage.class);
        QueryBuilder<MailMessage, Integer> rows = messageDao.queryBuilder();
        rows.where().eq("account", account).and().in(MailMessage.COL_NAME_FOLDER, folderIds);
        markTableUpdated("mail_message", MailMessage.class, rows);
        // The hook runs on the same select before the update, so the messages it reads still carry
        // their old folder.
        notifyMovedMessages(rows);
        UpdateBuilder<MailMessage, Integer> update = messageDao.updateBuilder();
        // The condition is built again because the select's where belongs to a different
        // statement; it must stay equal to the one exported above.
        Where<MailMessage, Integer> where = update.where().eq("account", account).and().in(MailMessage.COL_NAME_FOLDER, folderIds);
        // updateMessageFolder receives both the where and the builder, so it can add conditions as
        // well as set the new folder. updateMessageChanges then sets the change columns on the
        // same statement, and the whole statement runs once.
        updateMessageFolder(where, update);
        updateMessageChanges(update);
        return update.update();
    }

    protected int clearSourceFolders(String account, List<Long> folderIds) throws SQLException {
        // An empty list again skips the export and the update and counts 0 rows.
        if (folderIds.isEmpty()) {
            return 0;
        }
        Dao<MailBoxFolder, Integer> folderDao = getTypedDao(MailBoxFolder.class);
        QueryBuilder<MailBoxFolder, Integer> rows = folderDao.queryBuilder();
        rows.where().eq("account", account).and().in("_id", folderIds);
        markTableUpdated("folder", MailBoxFolder.class, rows);
        UpdateBuilder<MailBoxFolder, Integer> update = folderDao.updateBuilder();
        update.where().eq("account", account).and().in("_id", folderIds);
        // Here the hook runs the update itself and returns its row count; the where is already set
        // on the builder it receives.
        return resetFolderCounters(update);
    }

    protected int markFoldersUnsynced(String account, List<Long> folderIds) throws SQLException {
        Dao<MailBoxFolder, Long> folderDao = getTypedDao(MailBoxFolder.class);
        QueryBuilder<MailBoxFolder, Long> rows = folderDao.queryBuilder();
        rows.where().eq("account", account).and().in("_id", folderIds);
        markTableUpdated("folder", MailBoxFolder.class, rows);
        UpdateBuilder<MailBoxFolder, Long> update = folderDao.updateBuilder();
        // This hook only sets column values. The method then adds the account and id condition and
        // runs the update itself, unlike clearSourceFolders, whose hook runs it.
        resetSyncState(update);
        update.where().eq("account", account).and().in("_id", folderIds);
        return update.update();
    }

    protected int clearMetaThreads(String account, List<Long> folderIds) throws SQLException {
        // As in the other steps, an empty list returns 0 before any export.
        if (folderIds.isEmpty()) {
            return 0;
        }
        Dao<MetaThread, Long> metaDao = getTypedDao(MetaThread.class);
        QueryBuilder<MetaThread, Long> rows = metaDao.queryBuilder();
        rows.where().eq("account", account).and().in("folder_id", folderIds);
        markTableUpdated("meta_threads", MetaThread.class, rows);
        UpdateBuilder<MetaThread, Long> update = metaDao.updateBuilder();
        update.where().eq("account", account).and().in("folder_id", folderIds);
        // The hook runs the meta-thread update and returns its row count.
        return resetMetaThreadCounters(update);
    }

    /**
     * Must only set columns; markFoldersUnsynced adds the where and runs the statement.
     */
    protected abstract void resetSyncState(UpdateBuilder<MailBoxFolder, Long> folderBuilder) throws SQLException;

    protected abstract void updateMessageChanges(UpdateBuilder<MailMessage, Integer> builderMails) throws SQLException;

    /**
     * Receives the select of the messages about to move, before their folder changes.
     */
    protected abstract void notifyMovedMessages(QueryBuilder<MailMessage, Integer> builder) throws SQLException;

    protected abstract void updateMessageFolder(Where<MailMessage, Integer> mailsWhere, UpdateBuilder<MailMessage, Integer> builderMails) throws SQLException;

    /**
     * Writes the emptied counters with the update given (its where already set); returns the rows.
     */
    protected abstract int resetFolderCounters(UpdateBuilder<MailBoxFolder, Integer> folderBuilder) throws SQLException;

    /**
     * The builder arrives with the account and folder_id condition already set; the hook adds the
     * column values, runs the update and returns the rows changed.
     */
    protected abstract int resetMetaThreadCounters(UpdateBuilder<MetaThread, Long> metaBuilder) throws SQLException;
}
