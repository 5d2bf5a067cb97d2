/*
 * Moves a set of mail messages of one account into a target folder and keeps thread
 * representations, folder counters, change bits and reminders in step with the move. buildCounters
 * runs the steps in a fixed order. First it prunes stale rows of the target folder, then it moves
 * the messages and counts the per-folder changes. Only if some message actually changed folder
 * does it group the messages by thread, create missing target-folder representations, export the
 * threads and refresh representations on both the target and the source side. Every message query
 * is filtered by the requested ids and the login from Params, and changed row sets are handed to
 * exportRaw under their table name.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ru.pelraro.data.cmd.database.reminder.ThreadSnoozeUpdater;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.MessageCounters;
import ru.pelraro.logic.content.MailEntityReference;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateMailMessageMove")
public class UpdateMailMessageMove extends UpdateMailMessageBase<UpdateMailMessageMove.Params> {

    private static final Log log = Log.getLog(UpdateMailMessageMove.class);

    /**
     * Created from the account settings over this command's DAO factory; it registers new thread
     * representations and receives the reminder entities of moved messages.
     */
    private final MailEntityStorage threadHelper;

    public UpdateMailMessageMove(Context context, Params params, AccountSettings accountSettings) {
        super(context, params);
        threadHelper = accountSettings.createMailEntityStorage(asDaoFactory());
    }

    @Override
    protected MessageCounters buildCounters(Dao<MailMessage, Integer> dao) throws SQLException {
        log.d("UpdateMailMessageMove() params = " + getParams());
        removeStaleMessages(dao);
        MessageCounters messageCounters = moveMessages(dao);
        if (messageCounters.hasAnyFolder()) {
            // Messages are queried again here, after moveMessages has written the new folder id.
            Map<String, List<MailMessage>> threadWithMessages = groupMessagesByThread(dao);
            // Representations are created first so that the two update steps below also find the
            // newly created target-folder rows.
            createThreadRepresentations(threadWithMessages);
            Set<String> threadIds = threadWithMessages.keySet();
            updateMailThreads(threadIds);
            updateLastMessageRepresentations(dao, messageCounters, threadIds);
            updateFolderRepresentations(dao, messageCounters, threadIds);
        } else {
            log.d("UpdateMailMessageMove skipped due to absence of effect");
        }

        return messageCounters;
    }

    /**
     * Deletes messages of the target folder that are older than the newest requested id
     * which is not stored locally.
     */
    private void removeStaleMessages(Dao<MailMessage, Integer> dao) throws SQLException {
        // Only ids already stored for this account come back, newest _id first.
        List<MailMessage> mailMessages = queryMessages(dao);
        // Pruning is skipped only when something is stored and every requested id is stored,
        // e.g. 3 ids against 3 rows returns early.
        if (!mailMessages.isEmpty() && getParams().mMessages.length <= mailMessages.size()) {
            return;
        }
        // Arrays.asList is backed by mMessages, so this sort reorders the params array itself;
        // later reads of mMessages[0] see the largest id after a pruning run.
        List<String> messageIds = Arrays.asList(getParams().mMessages);
        // Descending String order compares ids character by character, so "9" comes before "10".
        Collections.sort(messageIds, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return rhs.compareTo(lhs);
            }
        });
        // Example: requested 9, 7, 5 with 9 and 5 stored; 9 is found, 7 is not, so target-folder
        // rows with _id below 7 are deleted and the loop stops at that first gap.
        for (String id: messageIds) {
            if (!containsMessageId(id, mailMessages)) {
                deleteMessagesOlderThan(id);
                break;
            }
        }
    }

    /**
     * Linear scan using equals on the message id string.
     */
    private boolean containsMessageId(String messageId, List<MailMessage> mailMessages) {
        for (MailMessage mailMessage: mailMessages) {
            if (mailMessage.getMailMessageId().equals(messageId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands two thread row sets to exportRaw: first the threads of these ids that still lack a
     * representation in the target folder, then all of the login's threads with these ids.
     */
    private void updateMailThreads(Collection<String> threadIds) throws SQLException {
        Dao<MailThread, Object> threadDao = getTypedDao(MailThread.class);
        QueryBuilder<MailThread, Object> notInFolderQuery =
                buildThreadsNotInFolderQuery(threadDao, threadIds);
        exportRaw("mail_thread", MailThread.class, notInFolderQuery);
        QueryBuilder<MailThread, Object> queryBuilder = buildThreadQuery(threadDao, threadIds);
        exportRaw("mail_thread", MailThread.class, queryBuilder);
    }

    /**
     * Reads the requested messages, lets the counters updater see each one, and records per-folder
     * moves only for messages whose folder differs from the target; the database is written only
     * when at least one such move exists.
     */
    protected MessageCounters moveMessages(Dao<MailMessage, Integer> dao) throws SQLException {
        List<MailMessage> mails = queryMessages(dao);
        MessageCounters result = new MessageCounters();
        MailboxCountersUpdater countersUpdater =
                new MailboxCountersUpdater(new DaoCallbacks(), getParams().getLogin(), getParams().mFolderId, getAppContext());
        for (MailMessage message : mails) {
            long oldFolderId = message.getFolderId();
            long newFolderId = getParams().mFolderId;
            // Every message is tracked, including ones already in the target folder;
            // countersUpdater.update below runs even when nothing moved.
            countersUpdater.trackMessage(message);
            if (oldFolderId != newFolderId) {
                updateCounters(result, message, oldFolderId, newFolderId);
            }
        }
        if (result.hasAnyFolder()) {
            // The changes mask is written before the move because its filter excludes rows already
            // in the target folder; after moveMessagesToFolder it would match nothing.
            if (getParams().mNeedUpdateBitmask) {
                updateChangesMask(dao);
            }
            moveMessagesToFolder(dao);
        }
        countersUpdater.update();
        return result;
    }

    /**
     * Removes every row of the target folder whose _id compares below messageId, and logs how many
     * rows went.
     */
    private void deleteMessagesOlderThan(String messageId) throws SQLException {
        DeleteBuilder<MailMessage, Integer> delete = this.<MailMessage, Integer>getTypedDao(MailMessage.class).deleteBuilder();
        delete.where()
                .eq("mFolder", getParams().mFolderId)
                .and()
                .lt("_id", messageId);
        int count = delete.delete();
        log.i("Delete messages oldest than messageId = " + messageId + " count " + count);
    }

    /**
     * Uses buildFolderQuery, so it walks the representations of the affected threads that live in
     * the target folder, recomputes their last message and then updates the thread's snooze state.
     */
    private void updateLastMessageRepresentations(Dao<MailMessage, Integer> dao,
                                                  MessageCounters affectedFolders, Set<String> threadIds)
            throws SQLException {
        Dao<MailThread, Object> threadDao = getTypedDao(MailThread.class);
        Dao<MailThreadRepresentation, Object> representationDao = getTypedDao(MailThreadRepresentation.class);

        QueryBuilder<MailThread, Object> threadQuery = buildThreadQuery(threadDao, threadIds);
        QueryBuilder<MailThreadRepresentation, Object> representationQuery =
                buildFolderQuery(representationDao, threadQuery);
        exportRaw("mail_thread_representation", MailThreadRepresentation.class, representationQuery);
        for (MailThreadRepresentation representation : representationQuery.query()) {
            updateRepresentation(dao, threadDao, representationDao, representation, affectedFolders);
            applyReminderChange(getParams().getLogin(), representation.getMailThreadId());
        }
    }

    /**
     * Uses buildLastMessageQuery, so it walks representations in other folders whose last message
     * is one of the moved ids; those rows need a new last message or removal.
     */
    private void updateFolderRepresentations(Dao<MailMessage, Integer> dao,
                                             MessageCounters affectedFolders, Set<String> threadIds)
            throws SQLException {
        Dao<MailThread, Object> threadDao = getTypedDao(MailThread.class);
        Dao<MailThreadRepresentation, Object> representationDao = getTypedDao(MailThreadRepresentation.class);

        QueryBuilder<MailThread, Object> threadQuery = buildThreadQuery(threadDao, threadIds);
        QueryBuilder<MailThreadRepresentation, Object> representationQuery =
                buildLastMessageQuery(representationDao, threadQuery);
        exportRaw("mail_thread_representation", MailThreadRepresentation.class, representationQuery);
        for (MailThreadRepresentation representation : representationQuery.query()) {
            updateRepresentation(dao, threadDao, representationDao, representation, affectedFolders);
            applyReminderChange(getParams().getLogin(), representation.getMailThreadId());
        }
    }

    /**
     * A new ThreadSnoozeUpdater is built for each thread, over the message and thread DAOs.
     */
    private void applyReminderChange(String login, String threadId) throws SQLException {
        ThreadSnoozeUpdater snoozeUpdater =
                new ThreadSnoozeUpdater(login, getTypedDao(MailMessage.class), getTypedDao(MailThread.class));
        snoozeUpdater.updateThreadSnooze(threadId);
    }

    /**
     * Picks the newest remaining message of the thread in the representation's folder. With none
     * left, the row is kept if hasRemainingMessages reports a positive count, and last then points
     * at the first requested id if there is one. Otherwise the row is deleted and its thread is
     * reloaded and written back.
     */
    private void updateRepresentation(Dao<MailMessage, Integer> dao, Dao<MailThread, Object> threadDao,
                                      Dao<MailThreadRepresentation, Object> representationDao,
                                      MailThreadRepresentation representation,
                                      MessageCounters affectedFolders)
            throws SQLException {
        MailMessage last = findLatestMessage(representation, dao);
        if (last == null) {
            if (hasRemainingMessages(representation, affectedFolders)) {
                if (getParams().mMessages.length > 0) {
                    // mMessages[0] is whatever sits first in the params array at this point, which
                    // depends on whether removeStaleMessages sorted it.
                    representation.setLastMessageId(getParams().mMessages[0]);
                    representationDao.update(representation);
                }
            } else {
                representationDao.delete(representation);
                MailThread thread = representation.getMailThread();
                threadDao.refresh(thread);
                threadDao.update(thread);
            }
        } else {
            representation.setLastMessage(last);
            representationDao.update(representation);
        }
    }

    /**
     * Adds the representation's stored message count to the folder count that the getInboxCounter
     * counter recorded for that folder during this move; for example 0 and 0 give 0, so the caller
     * deletes the representation.
     */
    private boolean hasRemainingMessages(MailThreadRepresentation representation,
                                         MessageCounters affectedFolders) {
        int representationUnread = representation.getMessagesCount();
        int affectedInFolder = affectedFolders.getInboxCounter().getFolderCount(representation.getFolderId());
        return (representationUnread + affectedInFolder) > 0;
    }

    /**
     * Newest message by descending _id within the representation's thread, folder and account, or
     * null if none matches.
     */
    private MailMessage findLatestMessage(MailThreadRepresentation representation, Dao<MailMessage, Integer> dao)
            throws SQLException {
        QueryBuilder<MailMessage, Integer> lastQuery = dao.queryBuilder();
        lastQuery.orderBy("_id", false);
        Where<MailMessage, Integer> where = lastQuery.where();
        where.eq("mail_thread_id", representation.getMailThread().getId()).and();
        where.eq("mFolder", representation.getFolderId()).and();
        where.eq("account", representation.getMailThread().getAccountName());
        return lastQuery.queryForFirst();
    }

    /**
     * Selects representations whose last column is one of the requested ids, whose thread is in
     * threadQuery, and whose folder is not the target folder.
     */
    private QueryBuilder<MailThreadRepresentation, Object> buildLastMessageQuery(
            Dao<MailThreadRepresentation, Object> dao,
            QueryBuilder<MailThread, Object> threadQuery) throws SQLException {
        QueryBuilder<MailThreadRepresentation, Object> representationQuery = dao.queryBuilder();
        Where<MailThreadRepresentation, Object> where = representationQuery.where();
        where.in("last", (Object[]) getParams().mMessages).and();
        where.in("mail_thread", threadQuery.selectColumns("id")).and();
        where.ne("folder_id", getParams().mFolderId);
        return representationQuery;
    }

    /**
     * Selects the representations of the threads in threadQuery that belong to the target folder.
     */
    private QueryBuilder<MailThreadRepresentation, Object> buildFolderQuery(
            Dao<MailThreadRepresentation, Object> dao,
            QueryBuilder<MailThread, Object> threadQuery) throws SQLException {
        QueryBuilder<MailThreadRepresentation, Object> representationQuery = dao.queryBuilder();
        Where<MailThreadRepresentation, Object> where = representationQuery.where();
        where.in("mail_thread", threadQuery.selectColumns("id")).and();
        where.eq("folder_id", getParams().mFolderId).query();
        return representationQuery;
    }

    /**
     * Threads of the current login whose _id is among threadIds; the builder is returned
     * unexecuted so callers can run it, export it or use it as a subquery.
     */
    private QueryBuilder<MailThread, Object> buildThreadQuery(Dao<MailThread, Object> threadDao,
                                                              Collection<String> threadIds)
            throws SQLException {
        QueryBuilder<MailThread, Object> threadQuery = threadDao.queryBuilder();
        Where<MailThread, Object> threadWhere = threadQuery.where();
        threadWhere.eq("account", getParams().getLogin()).and()
                .in("_id", threadIds.toArray());
        return threadQuery;
    }

    /**
     * For each affected thread with no representation in the target folder, builds one from the
     * thread and its grouped messages, registers it with threadHelper and stores it with zero
     * message, unread and flagged counts.
     */
    private void createThreadRepresentations(Map<String, List<MailMessage>> threadWithMessages) throws SQLException {
        Dao<MailThread, Object> threadDao = getTypedDao(MailThread.class);
        Dao<MailThreadRepresentation, Object> representationDao = getTypedDao(MailThreadRepresentation.class);
        QueryBuilder<MailThread, Object> notInFolderQuery =
                buildThreadsNotInFolderQuery(threadDao, threadWithMessages.keySet());
        for (MailThread thread : notInFolderQuery.query()) {
            MailThreadRepresentation representation =
                    new MailThreadRepresentation(thread, threadWithMessages.get(thread.getId()));
            threadHelper.addThreadRepresentation(representation);
            // Counts are reset after the helper call, so the stored row starts at zero regardless
            // of what the constructor or helper set.
            representation.setMessagesCount(0);
            representation.setUnreadCount(0);
            representation.setFlaggedCount(0);
            representationDao.create(representation);
            // update thread after representation creation
            threadDao.refresh(thread);
            threadDao.update(thread);
        }
    }

    /**
     * Buckets the requested messages by thread id, keeping query order (newest _id first) within
     * each list; messages without a thread id are left out, so they take no part in the thread
     * steps.
     */
    private Map<String, List<MailMessage>> groupMessagesByThread(Dao<MailMessage, Integer> dao) throws SQLException {
        List<MailMessage> messages = queryMessages(dao);
        Map<String, List<MailMessage>> result = new HashMap<>();
        for (MailMessage message : messages) {
            if (message.getMailThreadId() == null) {
                continue;
            }
            List<MailMessage> threadMessages = result.get(message.getMailThreadId());
            if (threadMessages == null) {
                threadMessages = new ArrayList<>();
                result.put(message.getMailThreadId(), threadMessages);
            }
            threadMessages.add(message);
        }
        return result;
    }

    /**
     * Threads of the login with the given ids for which no representation row exists in the target
     * folder, expressed as a correlated NOT EXISTS subquery in raw SQL.
     */
    private QueryBuilder<MailThread, Object> buildThreadsNotInFolderQuery(
            Dao<MailThread, Object> threadDao, Collection<String> threadIds)
            throws SQLException {
        // Locale.ENGLISH keeps the %d folder id in ASCII digits whatever the device locale; the
        // subquery matches representation rows by folder_id and by mail_thread equal to the outer
        // mail_thread.id.
        String query = String.format(Locale.ENGLISH, "NOT EXISTS (SELECT * FROM %s WHERE %s.%s = %d AND %s.%s = %s.%s)",
                "mail_thread_representation",
                "mail_thread_representation",
                "folder_id",
                getParams().mFolderId,
                "mail_thread",
                "id",
                "mail_thread_representation",
                "mail_thread"
        );
        QueryBuilder<MailThread, Object> queryBuilder = threadDao.queryBuilder();
        queryBuilder.where()
                .eq("account", getParams().getLogin()).and()
                .raw(query).and()
                .in("_id", threadIds);
        return queryBuilder;
    }

    /**
     * All requested messages of the login, newest _id first; removeStaleMessages, moveMessages and
     * groupMessagesByThread each run it anew.
     */
    private List<MailMessage> queryMessages(Dao<MailMessage, Integer> dao) throws SQLException {
        return buildMessageQuery(dao).orderBy("_id", false).query();
    }

    private QueryBuilder<MailMessage, Integer> buildMessageQuery(Dao<MailMessage, Integer> dao) throws SQLException {
        QueryBuilder<MailMessage, Integer> queryBuilder = dao.queryBuilder();
        applyMessageFilter(queryBuilder.where());
        return queryBuilder;
    }

    /**
     * Restricts to the requested ids and the login and returns the Where, so callers can chain
     * more conditions with and().
     */
    private Where<MailMessage, Integer> applyMessageFilter(Where<MailMessage, Integer> where)
            throws SQLException {
        return where.in("_id", (Object[]) getParams().mMessages).and()
                .eq("account", getParams().getLogin());
    }

    /**
     * Every moved message adds a move of 1 to the getInboxCounter counter; unread ones also add
     * one to the getOutboxCounter counter and flagged ones to the getDraftCounter counter. An
     * unread, flagged message thus records three moves from oldFolderId to newFolderId.
     */
    private void updateCounters(MessageCounters result,
                                MailMessage message, long oldFolderId, long newFolderId) {
        if (message.isUnread()) {
            result.getOutboxCounter().move(message.getMailThreadId(), oldFolderId, newFolderId, 1);
        }
        if (message.isFlagged()) {
            result.getDraftCounter().move(message.getMailThreadId(), oldFolderId, newFolderId, 1);
        }
        result.getInboxCounter().move(message.getMailThreadId(), oldFolderId, newFolderId, 1);
    }

    /**
     * Writes the target folder id to every requested message not yet in it and returns the number
     * of rows changed.
     */
    private int moveMessagesToFolder(Dao<MailMessage, Integer> dao) throws SQLException {
        long folderId = getParams().mFolderId;
        QueryBuilder<MailMessage, Integer> countQuery = dao.queryBuilder();
        // The same filter is built twice, once for the query and once for the update, because each
        // builder holds its own Where.
        applyMessageFilter(countQuery.where()).and().ne("mFolder", folderId);
        exportRaw("mail_message", MailMessage.class, countQuery);
        // Reminder entities are collected while the rows still match ne mFolder; after the update
        // below this query would return nothing.
        updateReminders(countQuery, folderId);
        UpdateBuilder<MailMessage, Integer> updateBuilder = dao.updateBuilder();
        applyMessageFilter(updateBuilder.where()).and().ne("mFolder", folderId);
        updateBuilder.updateColumnValue("mFolder", folderId);
        // In folders where reminders are not available, the same update resets snooze_date to 0.
        if (!MailBoxFolder.isReminderAvailable(folderId)) {
            updateBuilder.updateColumnValue("snooze_date", 0);
        }
        return updateBuilder.update();
    }

    /**
     * Looks up a reminder entity for each message about to move, skipping messages without one,
     * and hands the entities to threadHelper with the target folder id as a string; nothing is
     * passed when none is found.
     */
    private void updateReminders(QueryBuilder<MailMessage, Integer> countQuery, long folderId)
            throws SQLException {
        List<MailMessage> messages = countQuery.query();
        List<MailEntityReference> entities = new ArrayList<>();
        for (MailMessage message : messages) {
            MailEntityReference entity = threadHelper.findMessageEntity(message);
            if (entity != null) {
                entities.add(entity);
            }
        }
        if (!entities.isEmpty()) {
            threadHelper.addEntities(entities, String.valueOf(folderId));
        }
    }

    /**
     * Runs two updates on the same filter. The first sets bit mBitIndex in changes for messages
     * not yet in the target folder, and the second clears the other two of bits 2, 4 and 8. The
     * return value sums both row counts, so 3 matching messages give 6.
     */
    private int updateChangesMask(Dao<MailMessage, Integer> dao) throws SQLException {
        String expression = BaseThreadsAndMailsDbCmd.buildFlagUpdate(
                "changes", getParams().mBitIndex, true);
        long folderId = getParams().mFolderId;
        UpdateBuilder<MailMessage, Integer> updateBuilder = dao.updateBuilder();
        QueryBuilder<MailMessage, Integer> countQueryBuilder = dao.queryBuilder();
        Where<MailMessage, Integer> filter =
                applyMessageFilter(updateBuilder.where()).and()
                        .ne("mFolder", folderId);
        updateBuilder.updateColumnExpression("changes", expression);
        updateBuilder.setWhere(filter);
        countQueryBuilder.setWhere(filter);
        exportRaw("mail_message", MailMessage.class, countQueryBuilder);
        int result = updateBuilder.update();
        // reset clears the builder, including its where clause, so the filter is attached again
        // before the second update.
        updateBuilder.reset();
        updateBuilder.setWhere(filter);
        // clear the other change bits
        Map<Integer, Boolean> unset = new HashMap<>();
        // For a bit index other than 2, 4 or 8 the map stays empty and is passed to
        // buildFlagsUpdate as is.
        switch (getParams().mBitIndex) {
            case 2:
                unset.put(4, false);
                unset.put(8, false);
                break;
            case 4:
                unset.put(2, false);
                unset.put(8, false);
                break;
            case 8:
                unset.put(2, false);
                unset.put(4, false);
        }
        expression = buildFlagsUpdate("changes", unset);
        updateBuilder.updateColumnExpression("changes", expression);
        return result + updateBuilder.update();
    }

    /**
     * Request data for one move: the target folder, the message ids, and the change bit to set
     * when mNeedUpdateBitmask is true.
     */
    public static class Params extends BaseParams {
        final long mFolderId;
        final String[] mMessages;
        final int mBitIndex;
        final boolean mNeedUpdateBitmask;

        private Params(long folderId, boolean needUpdateBitmask, int bitIndex, String[] messages, String login,
                       Timestamp time) {
            super(login, time);
            mFolderId = folderId;
            // The ids are copied, so later changes to the caller's array do not reach this object.
            mMessages = Arrays.copyOf(messages, messages.length);
            mBitIndex = bitIndex;
            mNeedUpdateBitmask = needUpdateBitmask;
        }

        /**
         * Sets change bit bitIndex as part of the move.
         */
        public Params(long newFolderIndex, int bitIndex, String[] messages, String login, Timestamp time) {
            this(newFolderIndex, true, bitIndex, messages, login, time);
        }

        /**
         * Moves without touching the changes column; the bit index is 0.
         */
        public Params(long newFolderIndex, String[] messages, String login, Timestamp time) {
            this(newFolderIndex, false, 0, messages, login, time);
        }

        /**
         * Equality covers the base fields, the bit index, the folder and the id contents;
         * mNeedUpdateBitmask is not compared.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (mBitIndex != params.mBitIndex) return false;
            if (mFolderId != params.mFolderId) return false;
            if (!Arrays.equals(mMessages, params.mMessages)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the 64-bit folder id into an int by XOR of its high and low halves.
            result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
            result = 31 * result + (mMessages != null ? Arrays.hashCode(mMessages) : 0);
            result = 31 * result + mBitIndex;
            return result;
        }

        @Override
        public String toString() {
            return ("folderId=" + mFolderId + " messages=" + Arrays.toString(mMessages));
        }
    }

    /**
     * Gives MailboxCountersUpdater this command's typed DAOs and routes its changed queries to
     * exportRaw.
     */
    private class DaoCallbacks implements MailboxCountersUpdater.DaoAccessor {

        @Override
        public <T> Dao<T, Integer> getDao(Class<T> clazz) {
            return getTypedDao(clazz);
        }

        @Override
        public <V> void onTableUpdated(String queryId, Class<V> clazz,
                                     QueryBuilder<V, ?> queryBuilder) throws SQLException {
            exportRaw(queryId, clazz, queryBuilder);
        }
    }
}
