/*
 * Marks or unmarks a set of mail messages of one account for a MarkOperation and collects the
 * counter changes this causes. buildCounters selects only the listed messages whose markable field
 * does not yet hold the operation's result, and tallies one change per message by thread and
 * folder. It then records the operation bit in the changes column and sets the markable field.
 * Finally it runs a MailboxCountersUpdater for the folder in the params.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.MessageCounters;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "UpdateMailMessageFlag")
public class UpdateMailMessageFlag extends UpdateMailMessageBase<UpdateMailMessageFlag.Params> {
    private static final Log log = Log.getLog(UpdateMailMessageFlag.class);


    public UpdateMailMessageFlag(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MessageCounters buildCounters(Dao<MailMessage, Integer> dao) throws SQLException {
        MessageCounters result = new MessageCounters();
        QueryBuilder<MailMessage, Integer> reprsentativesBuilder = dao.queryBuilder();
        // The filter skips messages already in the target state, so only real changes are counted.
        applyMailsFilter(reprsentativesBuilder);
        exportRaw("mail_message", MailMessage.class, reprsentativesBuilder);
        MailboxCountersUpdater counterUpdate = new MailboxCountersUpdater(new CommandDaoAccessor(), getParams().getLogin(), getParams().getFolderState().getFolderId(), getAppContext());
        // Rows must be read before the updates below, because afterwards the filter no longer
        // matches them.
        List<MailMessage> mails = reprsentativesBuilder.query();
        for (MailMessage mail : mails) {
            applyMessageFlag(result, mail);
        }
        // updateChanges has to run before updateMarkableField. Both use the same filter, and once
        // the markable field is set no row matches it, so the changes bit would not be written.
        updateChanges(dao);
        updateMarkableField(dao);
        // Runs after both updates, for the folder id taken from the params' folder state.
        counterUpdate.update();
        return result;
    }

    private int updateMarkableField(Dao<MailMessage, Integer> dao) throws SQLException {
        UpdateBuilder<MailMessage, Integer> updateBuilder = dao.updateBuilder();
        String fieldName = getParams().operation.getMarkableFieldName(MailMessage.stub());
        applyMailsFilter(updateBuilder);
        updateBuilder.updateColumnValue(fieldName, getParams().operation.getOperationResult());
        return updateBuilder.update();
    }

    private int updateChanges(Dao<MailMessage, Integer> dao) throws SQLException {
        UpdateBuilder updateBuilder = dao.updateBuilder();
        applyMailsFilter(updateBuilder);
        // The expression for the changes column comes from buildFlagUpdate with the operation's
        // bit index; the prepared SQL is logged before it runs.
        String updateStatement = BaseThreadsAndMailsDbCmd.buildFlagUpdate("changes", getParams().operation.getBitIndex(), true);
        updateBuilder.updateColumnExpression("changes", updateStatement);
        log.d("updateStatement : " + updateBuilder.prepareStatementString());
        return updateBuilder.update();
    }

    /**
     * Matches rows whose _id is one of the params' ids, whose account is the login, and whose
     * markable field differs from the operation result; rows of other accounts are never touched.
     */
    private void applyMailsFilter(StatementBuilder<MailMessage, Integer> builder) throws SQLException {
        String markableField = getParams().operation.getMarkableFieldName(MailMessage.stub());
        builder.where()
                .in("_id", (Object[]) getParams().mails).and()
                .eq("account", getParams().getLogin()).and()
                .ne(markableField, getParams().operation.getOperationResult());
    }

    /**
     * Each message moves one counter by one, keyed by its thread id and folder id; any other
     * operation leaves the counters unchanged.
     */
    private void applyMessageFlag(MessageCounters result, MailMessage mail) {
        switch (getParams().operation) {
            case UNREAD_UNSET:
                result.getOutboxCounter().decrement(mail.getMailThreadId(), mail.getFolderId());
                break;
            case UNREAD_SET:
                result.getOutboxCounter().increment(mail.getMailThreadId(), mail.getFolderId());
                break;
            case FLAG_UNSET:
                result.getDraftCounter().decrement(mail.getMailThreadId(), mail.getFolderId());
                break;
            case FLAG_SET:
                result.getDraftCounter().increment(mail.getMailThreadId(), mail.getFolderId());
                break;
        }
    }

    /**
     * Lets MailboxCountersUpdater reach this command's typed DAOs and send its queries through
     * exportRaw.
     */
    private class CommandDaoAccessor implements MailboxCountersUpdater.DaoAccessor {

        @Override
        public <T> Dao<T, Integer> getDao(Class<T> clazz) {
            return UpdateMailMessageFlag.this.getTypedDao(clazz);
        }

        @Override
        public <V> void onTableUpdated(String tag, Class<V> clazz, QueryBuilder<V, ?> builder) throws SQLException {
            UpdateMailMessageFlag.this.exportRaw(tag, clazz, builder);
        }
    }

    public static class Params extends BaseParams {

        final MarkOperation operation;
        final String[] mails;

        public Params(MarkOperation operation, String[] mails, String login, Timestamp timeStamp) {
            super(login, timeStamp);
            this.operation = operation;
            // mails is copied, so later changes to the caller's array do not alter these params; a
            // null array fails here.
            this.mails = Arrays.copyOf(mails, mails.length);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;
            // Equal when the base fields, the operation and the id arrays, compared element by
            // element, all match.
            return !(!Arrays.equals(mails, params.mails) || operation != params.operation);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (operation != null ? operation.hashCode() : 0);
            result = 31 * result + (mails != null ? Arrays.hashCode(mails) : 0);
            return result;
        }
    }
}
