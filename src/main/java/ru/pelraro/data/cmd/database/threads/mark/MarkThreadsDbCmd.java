/*
 * Writes one mark change across three kinds of rows in a fixed order: messages first, then
 * representations in every folder, then the change bit in the current folder only. Each step
 * builds its own queries filtered by the account and thread ids from MarkParams. Where a step
 * exports first, the export query and the update share the same filter. threadIdQuery builds a
 * fresh subquery on each call for the representation steps. The row counts of the three steps are
 * summed into the response, and subclasses can override the protected steps or wrap
 * executeRequest.
 */
package ru.pelraro.data.cmd.database.threads.mark;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.BaseThreadsAndMailsDbCmd;
import ru.pelraro.data.cmd.database.BaseThreadsDbCmd;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Sets or clears a mark (read or flag, by the MarkOperation) on the selected threads: on all
 * their messages, and on their representations, whose count column becomes the message count
 * (mark set) or 0 (mark cleared). The representations in the current folder also get the
 * operation's bit in "changes", so the change is sent to the server. Rows are exported for undo
 * before they are written.
 */
public class MarkThreadsDbCmd extends BaseThreadsDbCmd<MarkThreadsDbCmd.MarkParams> {

    /**
     * Null when the two-argument constructor is used. Only exposed to subclasses through the
     * getter and never read in this class.
     */
    private final MailboxContext mailboxContext;

    public MarkThreadsDbCmd(Context context, MarkParams params) {
        this(context, params, null);
    }

    public MarkThreadsDbCmd(Context context, MarkParams params, MailboxContext mailboxContext) {
        super(context, params);
        this.mailboxContext = mailboxContext;
    }

    protected MailboxContext getMailboxContext() {
        return mailboxContext;
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> executeRequest(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        // The result is a plain sum of affected rows. For example, 2 changed messages plus 2
        // representations plus 1 representation in the current folder give 5.
        int result = markMessages() + markRepresentations() + markChanges();
        return new AsyncDbHandler.CommonResponse<>(result, getResultSink());
    }

    /**
     * Messages of the threads whose mark column differs from the target value get the value.
     */
    protected int markMessages() throws SQLException {
        // The operation supplies the column name for the message entity; the stub only selects
        // which table's column is meant.
        String column = getParams().getMarkOperation().getMarkableFieldName(MailMessage.stub());
        boolean value = getParams().getMarkOperation().getOperationResult();
        QueryBuilder<MailMessage, Integer> query = getMessageDao().queryBuilder();
        // Rows that already hold the target value are excluded, so the update count covers only
        // messages whose mark actually changed, e.g. 2 of 5 when 3 were already read.
        applyMessageFilter(query.where(), column, value);
        // The export runs before the update with the identical filter, so it captures the prior
        // state of exactly the rows about to change.
        exportRaw("mail_message", MailMessage.class, query);
        UpdateBuilder<MailMessage, Integer> update = getMessageDao().updateBuilder();
        update.updateColumnValue(column, value);
        applyMessageFilter(update.where(), column, value);
        return update.update();
    }

    private void applyMessageFilter(Where<MailMessage, Integer> where, String column, boolean value) throws SQLException {
        where.eq("account", getParams().getAccount()).and()
                .in("mail_thread_id", getParams().getMailThreadIds()).and()
                .ne(column, value);
    }

    /**
     * The representations of the threads, in every folder: the count column follows the mark.
     */
    protected int markRepresentations() throws SQLException {
        // Unlike messages, representations are not filtered by their old value, so every
        // representation of the threads is rewritten and counted.
        String column = getParams().getMarkOperation().getMarkableFieldName(MailThreadRepresentation.stub());
        boolean value = getParams().getMarkOperation().getOperationResult();
        QueryBuilder<MailThreadRepresentation, Integer> query = getRepresentationDao().queryBuilder();
        query.where().in("mail_thread", threadIdQuery());
        exportRaw("mail_thread_representation", MailThreadRepresentation.class, query);
        UpdateBuilder<MailThreadRepresentation, Integer> update = getRepresentationDao().updateBuilder();
        // Setting the mark copies each row's own messages_count as an SQL expression, so a thread
        // of 5 messages gets 5; clearing the mark writes 0.
        if (value) {
            update.updateColumnExpression(column, "messages_count");
        } else {
            update.updateColumnValue(column, 0);
        }
        update.where().in("mail_thread", threadIdQuery());
        return update.update();
    }

    /**
     * Sets the operation's bit in "changes" of the representations in the current folder.
     */
    protected int markChanges() throws SQLException {
        MarkOperation operation = getParams().getMarkOperation();
        UpdateBuilder<MailThreadRepresentation, Integer> update = getRepresentationDao().updateBuilder();
        // The new value is an expression over the changes column itself, built by
        // BaseThreadsAndMailsDbCmd.buildFlagUpdate from the operation's bit index and true.
        update.updateColumnExpression("changes", BaseThreadsAndMailsDbCmd.buildFlagUpdate("changes", operation.getBitIndex(), true));
        // Only the representation in the params' folder is tagged, so a thread shown in several
        // folders gets the change bit on just one row.
        update.where().in("mail_thread", threadIdQuery()).and().eq("folder_id", getParams().getFolderId());
        return update.update();
    }

    /**
     * The "id" column of the selected threads of the account, for matching mail_thread.
     */
    protected QueryBuilder<MailThread, String> threadIdQuery() throws SQLException {
        // Matches the given ids against MailThread's _id but returns its id column, which the
        // callers compare with mail_thread. A new builder is returned on each call, so the two
        // uses in markRepresentations don't share state.
        QueryBuilder<MailThread, String> threadQuery = getDao(MailThread.class).queryBuilder();
        threadQuery.selectColumns("id").where().eq("account", getParams().getAccount()).and()
                .in("_id", getParams().getMailThreadIds());
        return threadQuery;
    }

    /**
     * Value object that names the operation, the threads, the account and the current folder.
     * equals and hashCode cover all four fields, so equal requests compare equal.
     */
    public static class MarkParams {
        private final MarkOperation markOperation;
        /**
         * Thread ids as strings, matched against _id of threads and against mail_thread_id of
         * messages.
         */
        private final List<String> mailThreadIds;
        private final String account;
        /**
         * Used only by markChanges, to pick the representation whose change bit is set.
         */
        private final long folderId;

        public MarkParams(MarkOperation markOperation, List<String> mailThreadIds, String account, long folderId) {
            this.markOperation = markOperation;
            this.mailThreadIds = mailThreadIds;
            this.account = account;
            this.folderId = folderId;
        }

        public MarkOperation getMarkOperation() {
            return markOperation;
        }

        public List<String> getMailThreadIds() {
            return mailThreadIds;
        }

        public String getAccount() {
            return account;
        }

        public long getFolderId() {
            return folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MarkParams that = (MarkParams) o;
            // The operation is compared by reference. The list and the account are compared with
            // equals, and null on both sides counts as equal.
            return folderId == that.folderId && markOperation == that.markOperation
                    && (mailThreadIds != null ? mailThreadIds.equals(that.mailThreadIds) : that.mailThreadIds == null)
                    && (account != null ? account.equals(that.account) : that.account == null);
        }

        @Override
        public int hashCode() {
            int result = markOperation != null ? markOperation.hashCode() : 0;
            result = 31 * result + (mailThreadIds != null ? mailThreadIds.hashCode() : 0);
            result = 31 * result + (account != null ? account.hashCode() : 0);
            // The long is folded into an int by XOR of its two halves, e.g. folderId 4294967297
            // (high half 1, low half 1) contributes 0.
            return 31 * result + (int) (folderId ^ (folderId >>> 32));
        }
    }
}
