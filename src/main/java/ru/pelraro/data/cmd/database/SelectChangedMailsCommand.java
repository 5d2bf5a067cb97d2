/*
 * Finds the account's mail messages whose changes bitmask shares at least one bit with the
 * requested flags, running on the DATABASE executor. The where clause tests the account login,
 * then applies the addConditions hook, then adds a raw bitwise test. The results are wrapped in
 * ChangedMessages, which exposes them read-only together with a list of their ids. Params builds a
 * Bitmask from varargs flags and includes it in equality.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.Bitmask;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "SelectChangedMailsCommand")
public class SelectChangedMailsCommand extends
        DatabaseCommand<SelectChangedMailsCommand.Params, MailMessage, Integer> {

    private final static Log LOG = Log.getLog(SelectChangedMailsCommand.class);

    public SelectChangedMailsCommand(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("DATABASE");
    }

    private String buildChangesCondition() {
        // For flags 5 this yields "(changes & 5) != 0"; Locale.ENGLISH keeps %d in ASCII digits
        // whatever the device locale.
        return String.format(Locale.ENGLISH, "(%s & %d) != 0", "changes", getParams().getBitmask().getFlags());
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        final List<MailMessage> changes = new ArrayList<>();
        final String changesCondition = buildChangesCondition();
        final QueryBuilder<MailMessage, Integer> builder = dao.queryBuilder();
        final Where<MailMessage, Integer> where = builder.where();
        where.eq("account", getParams().getLogin());
        // A subclass that adds a condition must join it with and() itself, because its clause sits
        // between the account test and the and() that precedes the raw test.
        addConditions(where);
        where.and().raw(changesCondition);
        // Copies the query results into the list that ChangedMessages wraps without copying it
        // again.
        changes.addAll(builder.query());
        return new AsyncDbHandler.CommonResponse<>(new ChangedMessages(changes));
    }

    protected void addConditions(Where<MailMessage, Integer> where) throws SQLException {
    }

    /**
     * Runs the select on the database thread, as onExecute does.
     */
    protected AsyncDbHandler.CommonResponse<MailMessage, Integer> selectChangedMails(CommandContext context) {
        return executeQuery(context);
    }

    /**
     * messages is an unmodifiable view of the list passed in. ids holds message.getId() in the
     * same order, so index i of both lists refers to the same message.
     */
    public static class ChangedMessages {
        private final List<MailMessage> messages;
        private final List<String> ids;

        public ChangedMessages(List<MailMessage> changes) {
            messages = Collections.unmodifiableList(changes);
            List<String> tmpIds = new ArrayList<>();
            for (MailMessage message : messages) {
                tmpIds.add(message.getId());
            }
            ids = Collections.unmodifiableList(tmpIds);
        }

        public List<String> getMessageIds() {
            return ids;
        }

        public List<MailMessage> getMessages() {
            return messages;
        }
    }

    public static class Params extends BaseParams {
        private final Bitmask mBitmask;

        /**
         * Builds the Bitmask once, at construction, from the given varargs flags.
         */
        public Params(String login, Timestamp timestamp, int... flags) {
            super(login, timestamp);
            mBitmask = new Bitmask.Builder().setFlags(flags, true).build();
        }

        public Bitmask getBitmask() {
            return mBitmask;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            Params params = (Params) o;

            // Two Params are equal when BaseParams considers them equal and their bitmasks are
            // equal; hashCode mixes in the same bitmask.
            return mBitmask.equals(params.mBitmask);

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + mBitmask.hashCode();
            return result;
        }
    }
}
