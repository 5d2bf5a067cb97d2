/*
 * Base database query for message headers. A subclass adds its own conditions through
 * configureWhere, and load combines them with a limit on the account's most recent messages. The
 * query runs on the executor named DATABASE.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SelectMailHeadersCmd", logLevel = Level.D)
public abstract class SelectMailHeadersCmd extends DatabaseCommand<SelectMailHeadersCmd.Params, MailMessage, Integer> {

    private static final Log log = Log.getLog(SelectMailHeadersCmd.class);

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // The query is sent to the executor registered as DATABASE in the command context.
        return context.getExecutor("DATABASE");
    }

    public SelectMailHeadersCmd(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        List<MailMessage> list = new LinkedList<>();
        try {
            QueryBuilder<MailMessage, Integer> queryBuilder = dao.queryBuilder();

            // restricts the result to the latest messages of the account
            QueryBuilder<MailMessage, Integer> subQueryBuilder = dao.queryBuilder();
            subQueryBuilder.selectColumns("id")
                    .limit(getParams().getLimit())
                    .orderBy("_id", false)
                    .where()
                    .eq("account", getParams().getAccount());
            Where<MailMessage, Integer> where = queryBuilder.where();
            configureWhere(where);
            where.and()
                    .in("id", subQueryBuilder);
            list.addAll(queryBuilder.query());
        } catch (SQLException | IllegalStateException e) {
            log.d(e.toString());
        }
        // The list is unmodifiable, so callers that remove items must copy it first.
        return new AsyncDbHandler.CommonResponse<>(Collections.unmodifiableList(list));
    }

    protected abstract void configureWhere(Where<MailMessage, Integer> where) throws SQLException;

    /**
     * The query's parameters, an account login and a row limit, compared by value.
     */
    public static class Params {

        private final String account;
        private final Long limit;

        public Params(String account, Long limit) {
            this.account = account;
            this.limit = limit;
        }

        public String getAccount() {
            return account;
        }

        public Long getLimit() {
            return limit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Params)) {
                return false;
            }

            Params params = (Params) o;

            // Both fields are compared null-safely, so two instances with the same null account
            // count as equal.
            if (account != null ? !account.equals(params.account) : params.account != null) {
                return false;
            }
            // The double negation reduces to a null-safe equality test on limit.
            return !(limit != null ? !limit.equals(params.limit) : params.limit != null);
        }

        @Override
        public int hashCode() {
            // This uses the same null handling as equals, with 0 standing for a null field, and
            // combines the two fields with the factor 31.
            int result = account != null ? account.hashCode() : 0;
            result = 31 * result + (limit != null ? limit.hashCode() : 0);
            return result;
        }
    }
}
