/*
 * Applies the database side of moving folders into a target folder for one account. process runs
 * the steps in a fixed order. It first sums the message and unread counters of the target and
 * moved folders into the target, along with its meta thread row. It then runs the inherited
 * update, move, clear, unsynced and meta-thread steps over the moved ids, and finally recounts
 * each moved folder through MailboxCountersUpdater. The protected overrides supply the column
 * values those base steps write. Table changes are recorded through markTableUpdated, including
 * during the recount, via an inner DaoAccessor.
 */
package ru.pelraro.data.cmd.database.folders.move;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.BaseThreadsAndMailsDbCmd;
import ru.pelraro.data.cmd.database.MailboxCountersUpdater;
import ru.pelraro.data.cmd.database.MailEntityStorage;
import ru.pelraro.data.cmd.database.folders.FolderInfo;
import ru.pelraro.data.cmd.database.folders.UpdateFolderBase;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailEntityReference;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.utils.JsonUtils;

public class UpdateFolderMoveDbCmd extends UpdateFolderBase<FolderMoveParams, MailBoxFolder, Integer> {

    /**
     * The target id first, followed by every moved folder id; this list is used for the counter
     * sum and for marking folders unsynced.
     */
    private final List<Long> folderIds = new ArrayList<>();
    private final MailEntityStorage mailDbHelper;
    private final long folderId;
    private final List<FolderInfo> folders;
    private final List<Long> itemIds;
    private final String account;

    public UpdateFolderMoveDbCmd(Context context, FolderMoveParams params, AccountSettings settings) {
        super(context, MailBoxFolder.class, params);
        mailDbHelper = settings.getMailEntityStorage(getDatabaseHelper());
        folderId = params.getFolderId();
        folders = params.getFolders();
        // Must run after folders is assigned, because collectFolderIds reads that field.
        itemIds = collectFolderIds();
        folderIds.add(folderId);
        folderIds.addAll(itemIds);
        account = params.getAccount();
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> process(@NonNull Dao<MailBoxFolder, Integer> dao) throws SQLException {
        // Each step returns a row count, and their sum goes into the response.
        int updatesCount = 0;
        // The counters are summed first, while the moved folders still hold their counts.
        updatesCount += updateFolderCounts();
        updatesCount += updateFolderInfo(account, folders);
        updatesCount += moveMessages(account, itemIds);
        updatesCount += clearSourceFolders(account, itemIds);
        updatesCount += markFoldersUnsynced(account, folderIds);
        updatesCount += clearMetaThreads(account, itemIds);

        // The moved folders are recounted after all updates, so they reflect the final state of
        // the rows.
        updateThreads();

        return new AsyncDbHandler.CommonResponse<>(updatesCount, getChangedItems());
    }

    // Sums the counters of the target and moved folders into the target folder
    private int updateFolderCounts() throws SQLException {
        int updated = 0;

        final Dao folderDao = getRawDao(MailBoxFolder.class);
        final QueryBuilder folderBuilder = folderDao.queryBuilder();
        final QueryBuilder recountForAllBuilder = folderDao.queryBuilder();
        // For example, a target with 10 messages and 2 unread, plus moved folders with 5/1 and
        // 3/0, gives SUM values of 18 and 3.
        recountForAllBuilder.where().eq("account", account).and().in("_id", folderIds);
        recountForAllBuilder.selectRaw("SUM(messages_count)", "SUM(unread_count)");
        // The raw query returns SUM results as strings, and only the first row is read, so they
        // are parsed into ints.
        String[] oneRow = (String[]) folderDao.queryRaw(recountForAllBuilder.prepareStatementString()).getFirstResult();
        final int messagesCount = Integer.parseInt(oneRow[0]);
        final int unreadCount = Integer.parseInt(oneRow[1]);

        final UpdateBuilder updateFolderCountersBuilder = folderDao.updateBuilder();
        // The where clause is built on a query builder so that it can be passed to
        // markTableUpdated and then reused as the update's filter.
        Where folderWhere = folderBuilder.where().eq("account", account).and().eq("_id", folderId);
        markTableUpdated("folder", MailBoxFolder.class, folderBuilder);

        updateFolderCountersBuilder.setWhere(folderWhere);
        updateFolderCountersBuilder.updateColumnValue("messages_count", messagesCount);
        updateFolderCountersBuilder.updateColumnValue("unread_count", unreadCount);

        updated += updateFolderCountersBuilder.update();

        updated += updateMetaThreadCounts(messagesCount, unreadCount);

        return updated;
    }

    private int updateMetaThreadCounts(int messagesCount, int unreadCount) throws SQLException {
        int updated = 0;
        final Dao metaThreadsDao = getRawDao(MetaThread.class);
        final QueryBuilder metaBuilder = metaThreadsDao.queryBuilder();
        Where metaWhere = metaBuilder.where().eq("account", account).and().eq("folder_id", folderId);
        // The meta thread counters are written only when a meta thread row exists for the target
        // folder, and it is marked updated only in that case.
        if (metaBuilder.queryForFirst() != null) {
            markTableUpdated("meta_threads", MetaThread.class, metaBuilder);
            final UpdateBuilder updateMetaBuilder = getRawDao(MetaThread.class).updateBuilder();
            updateMetaBuilder.setWhere(metaWhere);
            updateMetaBuilder.updateColumnValue("messages_count", messagesCount);
            // new_emails_count and unread_count both take the summed unread total.
            updateMetaBuilder.updateColumnValue("new_emails_count", unreadCount);
            updateMetaBuilder.updateColumnValue("unread_count", unreadCount);

            updated += updateMetaBuilder.update();
        }
        return updated;
    }

    @Override
    protected void resetSyncState(UpdateBuilder<MailBoxFolder, Long> folderBuilder) throws SQLException {
        folderBuilder.updateColumnValue("is_synced", false);
        // Together with is_synced false, these two columns are set to 1 rather than left as they
        // were.
        folderBuilder.updateColumnValue("messages_last_modified", 1);
        folderBuilder.updateColumnValue("threads_last_modified", 1);
    }

    @Override
    protected void updateMessageChanges(UpdateBuilder<MailMessage, Integer> builderMails) throws SQLException {
        // Sets change flag 4 and clears flags 2 and 8
        Map<Integer, Boolean> flags = new HashMap<>();
        flags.put(4, true);
        flags.put(2, false);
        flags.put(8, false);
        builderMails.updateColumnExpression("changes", BaseThreadsAndMailsDbCmd.buildFlagsUpdate("changes", flags));
    }

    @Override
    protected void notifyMovedMessages(QueryBuilder<MailMessage, Integer> builder) throws SQLException {
        dispatchMessageEvents(builder);
    }

    @Override
    protected void updateMessageFolder(Where<MailMessage, Integer> mailsWhere, UpdateBuilder<MailMessage, Integer> builderMails) throws SQLException {
        builderMails.updateColumnValue("mFolder", folderId);
        // The snooze date is cleared when the target folder does not allow reminders, and kept
        // otherwise.
        if (!MailBoxFolder.isReminderAvailable(folderId)) {
            builderMails.updateColumnValue("snooze_date", 0);
        }
    }

    @Override
    protected int resetFolderCounters(UpdateBuilder<MailBoxFolder, Integer> folderBuilder) throws SQLException {
        folderBuilder.updateColumnValue("messages_count", 0);
        folderBuilder.updateColumnValue("unread_count", 0);
        return folderBuilder.update();
    }

    @Override
    protected int resetMetaThreadCounters(UpdateBuilder<MetaThread, Long> metaBuilder) throws SQLException {
        metaBuilder.updateColumnValue("unread_count", 0);
        // last_senders and last_domains are stored as JSON text, so they are reset to an empty
        // JSON array rather than null.
        metaBuilder.updateColumnValue("last_senders", JsonUtils.toJsonArray(Collections.<String>emptyList()));
        metaBuilder.updateColumnValue("last_domains", JsonUtils.toJsonArray(Collections.<String>emptyList()));
        metaBuilder.updateColumnValue("new_emails_count", 0);
        metaBuilder.updateColumnValue("messages_count", 0);

        return metaBuilder.update();
    }

    private void dispatchMessageEvents(QueryBuilder<MailMessage, Integer> builder)
            throws SQLException {
        // Runs the caller's query and keeps only the messages that have an entity reference, then
        // adds them under the target folder id as a string.
        List<MailMessage> messages = builder.query();
        List<MailEntityReference> referenceList = new ArrayList<>();
        for(MailMessage message : messages) {
            MailEntityReference reference = mailDbHelper.findMessageEntity(message);
            if (reference != null) {
                referenceList.add(reference);
            }
        }
        // Nothing is added when no message has a reference.
        if (!referenceList.isEmpty()) {
            mailDbHelper.addEntities(referenceList, String.valueOf(folderId));
        }
    }

    private void updateThreads() throws SQLException {
        final FolderMoveCallbacks callbacks = new FolderMoveCallbacks();
        // One updater runs per moved folder id, all sharing the same callbacks.
        for (long itemId : itemIds) {
            MailboxCountersUpdater updater = new MailboxCountersUpdater(callbacks, account, itemId, getContext());
            updater.update();
        }
    }

    private List<Long> collectFolderIds() {
        List<Long> folderIds = new ArrayList<>(folders.size());
        for (FolderInfo info : folders) {
            folderIds.add(info.getFolderId());
        }
        return folderIds;
    }

    /**
     * Lets MailboxCountersUpdater use this command's DAOs and record its table changes through
     * markTableUpdated.
     */
    private class FolderMoveCallbacks implements MailboxCountersUpdater.DaoAccessor {

        @Override
        public <T> Dao<T, Integer> getDao(Class<T> entityClass) {
            return UpdateFolderMoveDbCmd.this.getEntityDao(entityClass);
        }

        @Override
        public <V> void onTableUpdated(String tableName, Class<V> entityClass, QueryBuilder<V, ?> builderMails) throws SQLException {
            markTableUpdated(tableName, entityClass, builderMails);
        }
    }
}
