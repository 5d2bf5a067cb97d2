/*
 * Moves the listed threads of one account from a source folder to a target folder by rewriting
 * thread representation rows and message rows. A source row whose thread has no row in the target
 * folder is simply given the target folder_id. When both folders hold a row for the thread,
 * counters and change payloads are folded into one surviving row and the other row is deleted.
 * Messages are moved last. A change tracker records the affected threads and messages under the
 * target folder id. With withChanges set, change columns are also rewritten and the counters
 * refreshed.
 */
package ru.pelraro.data.cmd.database.threads.move;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.BaseThreadsAndMailsDbCmd;
import ru.pelraro.data.cmd.database.BaseThreadsDbCmd;
import ru.pelraro.data.cmd.database.MailboxCountersUpdater;
import ru.pelraro.data.cmd.database.MailEntityStorage;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.MessageCounters;
import ru.pelraro.logic.content.MailEntityReference;
import ru.pelraro.util.AccountSettings;

public class MoveThreadsDbCmd extends BaseThreadsDbCmd<MoveThreadsDbCmd.MoveParams> {

    /**
     * This is the change tracker taken from the account settings. Its find calls can return null;
     * only non-null references are passed to addEntities, always keyed by the target folder id as
     * a string.
     */
    private final MailEntityStorage threadsChangeTracker;

    public MoveThreadsDbCmd(Context context, MoveParams params, AccountSettings accountSettings) {
        super(context, params);
        threadsChangeTracker = accountSettings.getEntityStorage(getDbContext());
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> executeRequest(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        // Starts with any folder rows marked unsynced, so the returned total mixes folder,
        // representation and message row counts.
        int movedFromSpecialFolder = 0;
        // When source and target are the same folder there is nothing to move, so 0 is returned
        // before any query, export or update.
        if (getParams().sourceFolderId == getParams().targetFolderId) {
            return new AsyncDbHandler.CommonResponse<>(0);
        }
        boolean isSpecialFolderResult = getParams().withChanges;
        if (isSpecialFolderResult) {
            movedFromSpecialFolder += markSourceFolderUnsynced();
        }

        QueryBuilder<MailThreadRepresentation, Integer> representationBuilder = queryRepresentationsByThreads(getParams().sourceFolderId,
                queryThreadsByAccountAndIds(getParams().account, getParams().mailThreadIds));
        // The source rows, the target rows and the threads are all handed to exportRaw before any
        // update in this method runs.
        exportRaw("mail_thread_representation", MailThreadRepresentation.class, representationBuilder);
        CloseableIterator<MailThreadRepresentation> iterator = representationBuilder.iterator();

        representationBuilder = queryRepresentationsByThreads(getParams().targetFolderId,
                queryThreadsByAccountAndIds(getParams().account, getParams().mailThreadIds));
        exportRaw("mail_thread_representation", MailThreadRepresentation.class, representationBuilder);
        // The target rows are held in a list because findByThreadId scans it once for every source
        // row.
        List<MailThreadRepresentation> representationsAtDestinationFolder = representationBuilder.query();

        exportRaw("mail_thread", MailThread.class, queryThreadsByAccountAndIds(getParams().account, getParams().mailThreadIds));

        MessageCounters counters = new MessageCounters();

        int movedMessages = movedFromSpecialFolder;
        List<Integer> sourceIds = new ArrayList<>();
        List<MailEntityReference> possiblyAffectedIds = new ArrayList<>();
        List<MergePair> mergePairs = new ArrayList<>();
        List<MergePair> reverseMergePairs = new ArrayList<>();
        MailboxCountersUpdater mailboxCountersUpdater = new MailboxCountersUpdater(new FolderDaoAccess(), getParams().account, getParams().targetFolderId, getAppContext());
        MailThreadRepresentation existingRepresentationInDestination;
        // Every source row is added to mailboxCountersUpdater, whether it is moved plainly or
        // merged.
        while (iterator.hasNext()) {
            MailThreadRepresentation sourceRepresentation = iterator.next();
            existingRepresentationInDestination = findByThreadId(representationsAtDestinationFolder, sourceRepresentation.getMailThread().getId());
            if (existingRepresentationInDestination == null) {
                notifyCounters(counters, sourceRepresentation);
                MailEntityReference threadReference = threadsChangeTracker.findThreadEntity(sourceRepresentation);
                if (threadReference != null) {
                    possiblyAffectedIds.add(threadReference);
                }
                sourceIds.add(sourceRepresentation.getId());
            } else {
                // The survivor is the row with the greater lastMessageId. If the survivor is
                // already in the target folder, the pair goes to reverseMergePairs; otherwise it
                // goes to mergePairs. In both branches the counters are notified with the
                // source-folder row: keptRepresentation in the first case, movedRepresentation in
                // the second.
                MergePair mergePair = pickMergePair(sourceRepresentation, existingRepresentationInDestination);
                if (getParams().targetFolderId == mergePair.movedRepresentation.getFolderId()) {
                    reverseMergePairs.add(mergePair);
                    notifyCounters(counters, mergePair.keptRepresentation);
                } else {
                    mergePairs.add(mergePair);
                    notifyCounters(counters, mergePair.movedRepresentation);
                }
            }
            mailboxCountersUpdater.addRepresentation(sourceRepresentation);
        }

        // Each batch runs only when it has rows, so no update or delete is issued with an empty id
        // list.
        if (!sourceIds.isEmpty()) {
            movedMessages += updateMovedRepresentations(dao, sourceIds, possiblyAffectedIds);
        }

        if (!mergePairs.isEmpty()) {
            movedMessages += mergeDuplicates(dao, mergePairs);
        }
        if (!reverseMergePairs.isEmpty()) {
            movedMessages += mergeReversed(dao, reverseMergePairs);
        }

        // Messages move whatever happened to their representations; they are matched by account,
        // source folder and thread ids.
        movedMessages += moveMessages();

        // The counters are refreshed only with withChanges; a move without changes leaves folder
        // and account counters as they were.
        if (isSpecialFolderResult) {
            updateFolderCounters(counters, getParams().account);
            refreshAccountCounters(getParams().account);
            mailboxCountersUpdater.update();
        }
        return new AsyncDbHandler.CommonResponse<>(movedMessages, getResultSink());
    }

    /**
     * Builds one Where for the export query and reuses it for the update through setWhere, so both
     * match the same folder rows. The method returns the number of folder rows set to unsynced.
     */
    private int markSourceFolderUnsynced() throws SQLException {
        Dao<MailBoxFolder, Integer> folderDao = getDao(MailBoxFolder.class);
        QueryBuilder<MailBoxFolder, Integer> builder = folderDao.queryBuilder();
        Where<MailBoxFolder, Integer> where = builder.where().eq("account", getParams().account).and()
                .in("_id", getParams().sourceFolderId);
        exportRaw("folder", MailBoxFolder.class, builder);
        UpdateBuilder<MailBoxFolder, Integer> updateBuilder = folderDao.updateBuilder();
        updateBuilder.setWhere(where);
        updateBuilder.updateColumnValue("is_synced", false);
        return updateBuilder.update();
    }

    /**
     * Handles a plain move by setting folder_id to the target on the collected ids. With
     * withChanges, it also rewrites changes with bit 4 and swaps the source id for the target id
     * in changes_payload. resetSnoozeIfUnavailable runs its own update on the thread rows before
     * this builder's update.
     */
    private int updateMovedRepresentations(Dao<MailThreadRepresentation, Integer> dao, List<Integer> sourceIds, List<MailEntityReference> possiblyAffectedIds) throws SQLException {
        UpdateBuilder<MailThreadRepresentation, Integer> builder = dao.updateBuilder();
        if (getParams().withChanges) {
            String changesFlagUpdate = BaseThreadsAndMailsDbCmd.buildFlagUpdate("changes", 4, true);
            builder.updateColumnExpression("changes", changesFlagUpdate);
            String changesPayloadUpdate = buildRemoveFolderExpression("changes_payload", getParams().sourceFolderId, getParams().targetFolderId);
            builder.updateColumnExpression("changes_payload", changesPayloadUpdate);
        }
        builder.updateColumnValue("folder_id", getParams().targetFolderId);
        resetSnoozeIfUnavailable();
        builder.where().in("_id", sourceIds);
        if (!possiblyAffectedIds.isEmpty()) {
            threadsChangeTracker.addEntities(possiblyAffectedIds, String.valueOf(getParams().targetFolderId));
        }
        return builder.update();
    }

    /**
     * Collects each pair's surviving row; mergeRepresentations updates these ids and moves them to
     * the target folder.
     */
    private static List<MailThreadRepresentation> extractTargetRepresentations(List<MergePair> mergePairs) {
        List<MailThreadRepresentation> targetRepresentations = new ArrayList<>();
        for (MergePair pair : mergePairs) {
            targetRepresentations.add(pair.movedRepresentation);
        }
        return targetRepresentations;
    }

    /**
     * Collects the ids of the rows that mergeRepresentations deletes, which are the pairs'
     * keptRepresentation rows.
     */
    private static List<Integer> extractRepresentationIds(List<MergePair> mergePairs) {
        List<Integer> sourceIds = new ArrayList<>();
        for (MergePair pair : mergePairs) {
            sourceIds.add(pair.keptRepresentation.getId());
        }
        return sourceIds;
    }

    /**
     * Used when the survivor is still in the source folder. The subselect reads the partner row's
     * payload from the target folder, and that payload is placed first in the merged value.
     */
    private int mergeDuplicates(Dao<MailThreadRepresentation, Integer> dao, List<MergePair> mergePairs) throws SQLException {
        return mergeRepresentations(dao, mergePairs, buildSubselectForFolder("changes_payload",
                getParams().targetFolderId, getParams().sourceFolderId), true);
    }

    /**
     * Used when the survivor is already in the target folder. The subselect reads the partner row
     * from the source folder, and the survivor's own payload is placed first.
     */
    private int mergeReversed(Dao<MailThreadRepresentation, Integer> dao, List<MergePair> reverseMergePairs) throws SQLException {
        return mergeRepresentations(dao, reverseMergePairs, buildSubselectForFolder("changes_payload",
                getParams().sourceFolderId, getParams().targetFolderId), false);
    }

    /**
     * Runs three steps in a fixed order. The first update adds the three counters and merges the
     * payloads into the survivors while the partner rows still exist for the subqueries to read.
     * The delete then removes the partner rows, and its count starts the result. Only after that
     * does the second update move the survivors to the target folder, so a thread never has two
     * rows in the target folder at the same time.
     */
    private int mergeRepresentations(Dao<MailThreadRepresentation, Integer> dao, List<MergePair> mergePairs, String subselect, boolean justRemoveSourceFolderId) throws SQLException {
        int movedMessages;
        UpdateBuilder<MailThreadRepresentation, Integer> builder = dao.updateBuilder();
        updateCounterExpression(builder, "length_unread");
        updateCounterExpression(builder, "length_flagged");
        updateCounterExpression(builder, "messages_count");
        if (getParams().withChanges) {
            String changesPayloadUpdate = buildPayloadExpression("changes_payload", getParams().targetFolderId, getParams().sourceFolderId,
                    subselect, justRemoveSourceFolderId);
            builder.updateColumnExpression("changes_payload", changesPayloadUpdate);
        }
        List<Integer> mergeTargetIds = new ArrayList<>();
        List<MailEntityReference> targetsToAdd = new ArrayList<>();
        for (MailThreadRepresentation movedRepresentation : extractTargetRepresentations(mergePairs)) {
            mergeTargetIds.add(movedRepresentation.getId());
            MailEntityReference reference = threadsChangeTracker.findThreadEntity(movedRepresentation);
            if (reference != null) {
                targetsToAdd.add(reference);
            }
        }
        builder.where().in("_id", mergeTargetIds);
        builder.update();

        // The delete must follow the first update, because the counter and payload subqueries read
        // these rows.
        DeleteBuilder<MailThreadRepresentation, Integer> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().in("_id", extractRepresentationIds(mergePairs));
        movedMessages = deleteBuilder.delete();

        // The second update's row count is added to the delete count. With withChanges it also
        // sets bit 4 of changes on the survivors.
        UpdateBuilder<MailThreadRepresentation, Integer> secondUpdateBuilder = dao.updateBuilder();
        if (getParams().withChanges) {
            String changesFlagUpdate = BaseThreadsAndMailsDbCmd.buildFlagUpdate("changes", 4, true);
            secondUpdateBuilder.updateColumnExpression("changes", changesFlagUpdate);
        }

        secondUpdateBuilder.updateColumnValue("folder_id", getParams().targetFolderId);
        resetSnoozeIfUnavailable();
        secondUpdateBuilder.where().in("_id", mergeTargetIds);

        if (!targetsToAdd.isEmpty()) {
            threadsChangeTracker.addEntities(targetsToAdd, String.valueOf(getParams().targetFolderId));
        }
        movedMessages += secondUpdateBuilder.update();
        return movedMessages;
    }

    /**
     * When the target folder has no reminders, clears snooze_date on every listed thread of the
     * account. A move can call this more than once, and repeating it leaves the rows unchanged.
     */
    private void resetSnoozeIfUnavailable() throws SQLException {
        if (!MailBoxFolder.isReminderAvailable(getParams().targetFolderId)) {
            UpdateBuilder<MailThread, String> updateBuilder = getDao(MailThread.class).updateBuilder();
            updateBuilder.updateColumnValue("snooze_date", 0)
                    .where().eq("account", getParams().account)
                    .and().in("_id", getParams().mailThreadIds);
            updateBuilder.update();
        }
    }

    /**
     * Replaces the counter column with an expression that adds a value read from the same thread's
     * rows in the two folders.
     */
    private void updateCounterExpression(UpdateBuilder<MailThreadRepresentation, Integer> updateBuilder, String counter) throws SQLException {
        String updateExpression = buildCounterExpression(counter, getParams().targetFolderId, getParams().sourceFolderId);
        updateBuilder.updateColumnExpression(counter, updateExpression);
    }

    /**
     * The inbox counter receives the row's message count and the outbox counter its unread count,
     * each recorded as a move of the thread from the source folder to the target folder.
     */
    private void notifyCounters(MessageCounters counters, MailThreadRepresentation movedRepresentation) {
        counters.getInboxCounter().move(movedRepresentation.getMailThread().getId(), getParams().sourceFolderId,
                getParams().targetFolderId, movedRepresentation.getMessagesCount());
        counters.getOutboxCounter().move(movedRepresentation.getMailThread().getId(), getParams().sourceFolderId,
                getParams().targetFolderId, movedRepresentation.getUnreadCount());
    }

    /**
     * Loads the source-folder messages of the threads to find their tracker references, then moves
     * them all with one update that also resets snooze_date when the target has no reminders. The
     * tracker entries are written before the update runs. The method returns the number of message
     * rows moved.
     */
    private int moveMessages() throws SQLException {
        Dao dao = getDao(MailMessage.class);
        QueryBuilder<MailMessage, String> builder = buildMessagesQuery(dao);
        exportRaw("mail_message", MailMessage.class, builder);
        List<MailMessage> messages = builder.query();
        List<MailEntityReference> entityKeys = new ArrayList<>();
        for (MailMessage message : messages) {
            MailEntityReference messageReference = threadsChangeTracker.findMessageEntity(message);
            if (messageReference != null) {
                entityKeys.add(messageReference);
            }
        }
        UpdateBuilder<MailMessage, String> updateBuilder = dao.updateBuilder();
        if (!MailBoxFolder.isReminderAvailable(getParams().targetFolderId)) {
            updateBuilder.updateColumnValue("snooze_date", 0);
        }
        updateBuilder.updateColumnValue("mFolder", getParams().targetFolderId)
                .where().eq("account", getParams().account)
                .and().eq("mFolder", getParams().sourceFolderId)
                .and().in("mail_thread_id", getParams().mailThreadIds).prepare();
        if (!entityKeys.isEmpty()) {
            threadsChangeTracker.addEntities(entityKeys, String.valueOf(getParams().targetFolderId));
        }
        return updateBuilder.update();
    }

    private QueryBuilder<MailMessage, String> buildMessagesQuery(Dao<MailMessage, String> dao) throws SQLException {
        QueryBuilder<MailMessage, String> builder = dao.queryBuilder();
        applyMessagesFilter(builder.where());
        return builder;
    }

    private void applyMessagesFilter(Where<MailMessage, String> where) throws SQLException {
        where.eq("account", getParams().account).and()
                .eq("mFolder", getParams().sourceFolderId).and()
                .in("mail_thread_id", getParams().mailThreadIds);
    }

    /**
     * Holds two representations of one thread. mergeRepresentations deletes keptRepresentation and
     * keeps movedRepresentation, which ends up in the target folder.
     */
    private static class MergePair {

        private final MailThreadRepresentation keptRepresentation;
        private final MailThreadRepresentation movedRepresentation;

        public MergePair(MailThreadRepresentation keptRepresentation, MailThreadRepresentation movedRepresentation) {
            this.keptRepresentation = keptRepresentation;
            this.movedRepresentation = movedRepresentation;
        }
    }

    /**
     * Compares lastMessageId with compareTo. If the target row's value is lower, the source row
     * survives; otherwise, ties included, the target row survives. Example: target 10 and source
     * 20 make the source row the survivor; with both at 20 the target row survives.
     */
    private MergePair pickMergePair(MailThreadRepresentation movedRepresentation, MailThreadRepresentation existingRepresentationInDestination) throws SQLException {
        if (existingRepresentationInDestination.getLastMessageId().compareTo(movedRepresentation.getLastMessageId()) < 0) {
            return new MergePair(existingRepresentationInDestination, movedRepresentation);
        }
        return new MergePair(movedRepresentation, existingRepresentationInDestination);
    }

    /**
     * Scans the list in order and returns the first row whose thread id matches, or null when the
     * thread has no row in the target folder.
     */
    private MailThreadRepresentation findByThreadId(List<MailThreadRepresentation> representations, String threadId) {
        MailThreadRepresentation existingRepresentationInDestination = null;
        for (MailThreadRepresentation representation : representations) {
            if (representation.getMailThread().getId().equals(threadId)) {
                existingRepresentationInDestination = representation;
                break;
            }
        }
        return existingRepresentationInDestination;
    }

    /**
     * Lets MailboxCountersUpdater read DAOs and report updated tables through this command's own
     * getDao and exportRaw.
     */
    private class FolderDaoAccess implements MailboxCountersUpdater.DaoAccessor {

        @Override
        public <T> Dao<T, Integer> getDao(Class<T> clazz) {
            return MoveThreadsDbCmd.this.getDao(clazz);
        }

        @Override
        public <V> void onTableUpdated(String tag, Class<V> clazz, QueryBuilder<V, ?> builder) throws SQLException {
            MoveThreadsDbCmd.this.exportRaw(tag, clazz, builder);
        }
    }

    /**
     * Removes '<folderId>;' from the column and appends '<targetFolderId>;'. Example: a payload of
     * 3; with source 3 and target 5 becomes 5;.
     */
    private String buildRemoveFolderExpression(String columnName, long folderId, long targetFolderId) {
        return "( ( REPLACE(" + columnName + ", '" + String.valueOf(folderId) + ";',  '')) " +
                "|| '" + String.valueOf(targetFolderId) + ";')";
    }

    /**
     * Builds a correlated subquery that, for each row being updated, reads the column from the
     * same thread's row in folderId. The folder id is compared as a quoted literal.
     */
    private static String buildSubselectForFolder(String columnName, long folderId, long targetFolderId) {
        return " SELECT rep." + columnName + " FROM mail_thread_representation AS rep " +
                " WHERE rep.mail_thread = mail_thread_representation.mail_thread" +
                " AND rep.folder_id = '" + String.valueOf(folderId) + "' ";
    }

    /**
     * Concatenates the subselect's payload and this row's own payload, each with '<folderId>;'
     * removed; justRemoveSourceFolderId decides which comes first. It then appends
     * '<targetFolderId>;'. The callers pass the target folder as folderId and the source folder as
     * targetFolderId. Example: target 20, source 7, subselect payload 20;3; and own payload 4;
     * with true give 3;4;7;.
     */
    private String buildPayloadExpression(String payload, long folderId, long targetFolderId, String subselect, boolean justRemoveSourceFolderId) {
        String sourceFolderRemove = "(REPLACE((" + subselect + "), '" + String.valueOf(folderId) + ";',  '') ";
        String targetFolderRemove = "( REPLACE(" + payload + ", '" + String.valueOf(folderId) + ";',  '')) ";
        return (justRemoveSourceFolderId ? sourceFolderRemove : targetFolderRemove) + " || " +
                (justRemoveSourceFolderId ? targetFolderRemove : sourceFolderRemove) +
                " || '" + String.valueOf(targetFolderId) + ";')";
    }

    /**
     * The inner subquery finds the smallest last value among the outer row's thread in the two
     * folders. The middle subquery reads the counter from a row whose last equals that value, and
     * the result is added to the row's own counter.
     */
    private String buildCounterExpression(String counterName, long targetFolderId, long folderId) {
        return "( " + counterName + " + " +
                "(SELECT rep1." + counterName + " FROM mail_thread_representation AS rep1 " +
                " WHERE last IN (SELECT MIN(last) FROM mail_thread_representation AS rep" +
                " WHERE  rep.mail_thread = mail_thread_representation.mail_thread " +
                "AND  rep.folder_id IN (" + targetFolderId + ", " + folderId + "))))";
    }

    /**
     * All fields are final. The four-argument constructor sets withChanges to true. equals and
     * hashCode cover all five fields, so two requests that differ only in withChanges are not
     * equal.
     */
    public static class MoveParams {

        private final String account;
        private final List<String> mailThreadIds;
        private final long sourceFolderId;
        private final long targetFolderId;

        private final boolean withChanges;

        public MoveParams(String account, List<String> mailThreadIds, long sourceFolderId, long targetFolderId) {
            this.account = account;
            this.mailThreadIds = mailThreadIds;
            this.sourceFolderId = sourceFolderId;
            this.targetFolderId = targetFolderId;
            this.withChanges = true;
        }

        public MoveParams(String account, List<String> mailThreadIds, long sourceFolderId, long targetFolderId, boolean withChanges) {
            this.account = account;
            this.mailThreadIds = mailThreadIds;
            this.sourceFolderId = sourceFolderId;
            this.targetFolderId = targetFolderId;
            this.withChanges = withChanges;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MoveParams that = (MoveParams) o;
            return sourceFolderId == that.sourceFolderId &&
                    targetFolderId == that.targetFolderId &&
                    withChanges == that.withChanges &&
                    Objects.equals(account, that.account) &&
                    Objects.equals(mailThreadIds, that.mailThreadIds);
        }

        @Override
        public int hashCode() {
            return Objects.hash(account, mailThreadIds, sourceFolderId, targetFolderId, withChanges);
        }
    }
}
