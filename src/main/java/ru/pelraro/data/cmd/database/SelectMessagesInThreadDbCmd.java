/*
 * Returns the messages of one thread of one account, newest first and capped at the params' limit.
 * load creates the builder and lets configureWhere fill the where clause before it applies the
 * order and limit. Anything a subclass adds in configureWhere is therefore bound by the same order
 * and limit. Params is a value object, so commands with equal account, thread and limit are equal.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;

/**
 * Reads up to the limit of an account's messages in one thread, newest first. Subclasses narrow
 * the query in configureWhere, after the thread condition.
 */
public class SelectMessagesInThreadDbCmd extends DatabaseCommand<SelectMessagesInThreadDbCmd.Params, MailMessage, String> {

    public SelectMessagesInThreadDbCmd(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> load(@NonNull Dao<MailMessage, String> dao) throws SQLException {
        QueryBuilder<MailMessage, String> builder = dao.queryBuilder();
        // The conditions come only from the overridable hook; an override that does not call super
        // drops the thread and account conditions altogether.
        configureWhere(builder.where());
        // Passing false makes the order descending, and the limit applies after ordering. With
        // limit 20 and 50 matching messages, only the 20 latest come back.
        builder.orderBy(MailMessage.COL_NAME_DATE, false).limit((long) getParams().getLimit());
        // The response carries only the list; no separate count is passed.
        return new AsyncDbHandler.CommonResponse<>(builder.query());
    }

    /**
     * The where ends on the account condition, so an override can call super and then chain and()
     * with further conditions.
     */
    protected void configureWhere(Where<MailMessage, String> where) throws SQLException {
        where.eq(MailMessage.COL_NAME_MAIL_THREAD_ID, getParams().getThreadId())
                .and().eq(MailMessage.COL_NAME_ACCOUNT, getParams().getAccount());
    }

    public static class Params {
        private final String account;
        private final String threadId;
        private final int limit;

        public Params(String account, String threadId, int limit) {
            this.account = account;
            this.threadId = threadId;
            this.limit = limit;
        }

        public String getAccount() {
            return account;
        }

        public String getThreadId() {
            return threadId;
        }

        public int getLimit() {
            return limit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // account and threadId are dereferenced directly, so both must be non-null for equals
            // and hashCode.
            return limit == params.limit && account.equals(params.account) && threadId.equals(params.threadId);
        }

        @Override
        public int hashCode() {
            return (account.hashCode() * 31 + threadId.hashCode()) * 31 + limit;
        }
    }
}
