package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MessageCounters;
import ru.pelraro.logic.content.impl.CommonDataManager;

public abstract class BaseThreadsAndMailsDbCmd<P, R, ID> extends DatabaseCommand<P, R, ID> {
    private final Context context;

    public BaseThreadsAndMailsDbCmd(Context context, Class<R> tClass, P params) {
        super(context, tClass, params);
        this.context = context;
    }

    /**
     * Recounts unread mail over all of the account's folders. SQL errors are only printed, so
     * counters may stay stale.
     */
    protected void refreshAccountCounters(String account) {
        final Dao<MailBoxFolder, Long> folderDao = getTypedDao(MailBoxFolder.class);
        try {
            final List<MailBoxFolder> folders = folderDao.queryBuilder().where().eq("account", account).query();
            CommonDataManager dataManager = CommonDataManager.getInstance(context);
            final int unreadMessagesCount = dataManager.countUnreadMessages(folders);
            dataManager.updateUnreadCount(context, account, unreadMessagesCount);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * CounterKey.getEmail holds thread ids here. Inbox, outbox and draft counters carry deltas for
     * message, unread and flagged counts respectively.
     */
    protected void applyCommandToThreads(MessageCounters messageCounters, String account) throws SQLException {
        final ArrayList<String> threadsIds = new ArrayList<>();
        final Set<MessageCounters.CounterKey> allKeys = messageCounters.getAllKeys();
        for (MessageCounters.CounterKey key : allKeys) {
            threadsIds.add(key.getEmail());
        }
        final Dao<MailThread, String> mailThreadDao = getTypedDao(MailThread.class);
        final Dao<MailThreadRepresentation, Integer> mailThreadRepresentationDao = getTypedDao(MailThreadRepresentation.class);
        QueryBuilder<MailThread, String> mailThreadQueryBuilder = queryThreadsByAccountAndIds(account, threadsIds);
        exportRaw("mail_thread", MailThread.class, mailThreadQueryBuilder);
        final QueryBuilder<MailThreadRepresentation, Object> representationsQuery =
                buildRepresentationsQuery(mailThreadQueryBuilder);
        exportRaw("mail_thread_representation", MailThreadRepresentation.class, representationsQuery);
        final List<MailThreadRepresentation> representations = representationsQuery.query();
        for (MailThreadRepresentation representation : representations) {
            final MailThread mailThread = representation.getMailThread();
            final String threadId = mailThread.getId();
            final long folderId = representation.getFolderId();
            // The representation query matches threads only, so representations in folders without
            // a counter key are skipped.
            if (allKeys.contains(new MessageCounters.CounterKey(threadId, folderId))) {
                // The message count is not clamped. Unread and flagged counts are clamped to 0
                // through the new message count.
                representation.setMessagesCount(representation.getMessagesCount() + messageCounters.getInboxCounter().getCount(threadId, folderId));
                final int unreadCount = clampToRange(0, representation.getMessagesCount(), representation.getUnreadCount() + messageCounters.getOutboxCounter().getCount(threadId, folderId));
                representation.setUnreadCount(unreadCount);
                representation.setUnread(unreadCount > 0);
                final int flaggedCount = clampToRange(0, representation.getMessagesCount(), representation.getFlaggedCount() + messageCounters.getDraftCounter().getCount(threadId, folderId));
                representation.setFlaggedCount(flaggedCount);
                // The representation and its thread are both written, so the thread's
                // last-modified change is saved too.
                mailThread.resetLastModified();
                mailThreadRepresentationDao.update(representation);
                mailThreadDao.update(mailThread);
            }
        }
    }

    private QueryBuilder<MailThreadRepresentation, Object> buildRepresentationsQuery(QueryBuilder<MailThread, String> threadsQuery) throws SQLException {
        final Dao<MailThreadRepresentation, Integer> mailThreadRepresentationDao = getTypedDao(MailThreadRepresentation.class);
        final QueryBuilder representationsQuery = mailThreadRepresentationDao.queryBuilder();
        representationsQuery.where().in("mail_thread", threadsQuery.selectColumns("id"));
        return representationsQuery;
    }

    private QueryBuilder<MailBoxFolder, Integer> buildFoldersQuery(MessageCounters messageCounters, String account) throws SQLException {
        final Dao<MailBoxFolder, Long> folderDao = getTypedDao(MailBoxFolder.class);
        final Collection<Long> folderIds = messageCounters.getAllFolderIds();
        final QueryBuilder updateFoldersQuery = folderDao.queryBuilder();
        updateFoldersQuery.where().in("_id", folderIds).and().eq("account", account);
        return updateFoldersQuery;
    }

    protected int updateFolderCounters(MessageCounters messageCounters, String account) throws SQLException {
        final Dao<MailBoxFolder, Long> folderDao = getTypedDao(MailBoxFolder.class);
        final QueryBuilder<MailBoxFolder, Integer> updateFoldersQuery = buildFoldersQuery(messageCounters, account);
        exportRaw("folder", MailBoxFolder.class, updateFoldersQuery);
        final List<MailBoxFolder> folders = updateFoldersQuery.query();
        int result = 0;
        for (MailBoxFolder folder : folders) {
            final Long folderId = folder.getId();
            final int messages = messageCounters.getInboxCounter().getFolderCount(folderId);
            final int unread = messageCounters.getOutboxCounter().getFolderCount(folderId);
            // Folders with zero deltas are left untouched and add nothing to the returned row
            // count.
            if (messages != 0 || unread != 0) {
                // Messages floor at 0 first. Unread is then bounded by that updated count; for
                // example, 3 messages with a -5 delta become 0, forcing unread to 0.
                folder.setMessagesCount(Math.max(folder.getMessagesCount() + messages, 0));
                folder.setUnreadCount(clampToRange(0, folder.getMessagesCount(), folder.getUnreadMessagesCount() + unread));
                folder.resetLastModified();
                result += folderDao.update(folder);
                // Only system folders keep meta-thread counters in step with the folder.
                if (folder.isSystem()) {
                    result += updateMetaThreadCounters(folder);
                }
            }
        }
        return result;
    }

    /**
     * Copies the folder's counts onto every meta thread of that account and folder. Returns the
     * number of rows updated.
     */
    protected int updateMetaThreadCounters(MailBoxFolder folder) throws SQLException {
        final Dao<MetaThread, String> metaDao = getTypedDao(MetaThread.class);
        final QueryBuilder<MetaThread, String> query = metaDao.queryBuilder();
        final Where<MetaThread, String> where = query.where()
                .eq("account", folder.getAccountName())
                .and()
                .eq("folder_id", folder.getId());
        exportRaw("meta_threads", MetaThread.class, query);
        final UpdateBuilder<MetaThread, String> cleanCounters = metaDao.updateBuilder();
        cleanCounters.setWhere(where);
        cleanCounters.updateColumnValue("unread_count", folder.getUnreadMessagesCount());
        cleanCounters.updateColumnValue("messages_count", folder.getMessagesCount());
        return cleanCounters.update();
    }

    protected QueryBuilder<MailThread, String> queryThreadsByAccount(String account) throws SQLException {
        Dao<MailThread, String> threadDao = getTypedDao(MailThread.class);
        QueryBuilder<MailThread, String> allThreadsQueryBuilder = threadDao.queryBuilder();
        // The raw join condition expects mail_thread_representation to be present in the outer
        // query.
        allThreadsQueryBuilder.where().eq("account", account).and().
                raw(String.format("%s = %s.%s", "id", "mail_thread_representation", "mail_thread"));
        return allThreadsQueryBuilder;
    }

    protected QueryBuilder<MailThread, String> queryThreadsByAccountAndIds(String account, Collection<String> ids) throws SQLException {
        Dao<MailThread, String> threadDao = getTypedDao(MailThread.class);
        QueryBuilder<MailThread, String> allThreadsQueryBuilder = threadDao.queryBuilder();
        allThreadsQueryBuilder.where().eq("account", account).and().in("_id", ids);
        return allThreadsQueryBuilder;
    }

    /**
     * Single-bit form of buildFlagsUpdate.
     */
    public static String buildFlagUpdate(String columnName, int bitNumber, boolean enable) {
        Map<Integer, Boolean> batch = new HashMap<>();
        batch.put(bitNumber, enable);
        return buildFlagsUpdate(columnName, batch);
    }

    /**
     * Builds an SQL expression that sets or clears the given bits of a column.
     *
     * @param columnName column to update
     * @param batch      bit positions mapped to the value they get
     * @return String to insert into query
     */
    public static String buildFlagsUpdate(String columnName, Map<Integer, Boolean> batch) {
        // Bits set to false go into keepMask, which is negated to clear them; true bits go into
        // setMask. Bits 1=false and 2=true give "( col & (~ 2) | 4 )". In SQL, & binds tighter
        // than |.
        int keepMask = 0;
        int setMask = 0;
        for (Map.Entry<Integer, Boolean> entry : batch.entrySet()) {
            Boolean value = entry.getValue();
            if (value) {
                // Bit numbers from 31 up shift past an int; Java masks the shift count to 5 bits.
                setMask |= (1 << entry.getKey());
            } else {
                keepMask |= (1 << entry.getKey());
            }
        }
        return "( " + columnName + " & (~ " + keepMask + ") | " + setMask + " )";
    }

    /**
     * Checks max before min, so if max < min the result is max.
     */
    private int clampToRange(int min, int max, int value) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

}
