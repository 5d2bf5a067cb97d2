/*
 * Finds the thread representations with pending local changes. A subquery picks the ids of the
 * account's threads, and the representations are then filtered by that subquery and by a raw bit
 * test on changes. The list and its size form the response. Params compare by value, so two
 * requests for the same account and flags are equal.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.Bitmask;

/**
 * Selects the thread representations of an account with a local change still to send: those whose
 * "changes" column has any of the bits of the given flags.
 */
public class SelectLocalChangedThreadsDbCmd extends DatabaseCommand<SelectLocalChangedThreadsDbCmd.Params, MailThreadRepresentation, Integer> {

    public SelectLocalChangedThreadsDbCmd(Context context, Params params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> load(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        // The thread table is reached through a DAO keyed by String, unlike the command's own
        // representation DAO.
        Dao<MailThread, String> threadDao = getTypedDao(MailThread.class);
        // Only the id column is selected, so the builder can serve as the IN subquery for
        // mail_thread.
        QueryBuilder<MailThread, String> threads = threadDao.queryBuilder().selectColumns("id");
        threads.where().eq("account", getParams().getAccount());
        // A row matches when changes shares any bit with the mask. Example: flags 5 (bits 1 and 4)
        // match changes 4, but not changes 2.
        List<MailThreadRepresentation> list = dao.queryBuilder().where()
                .in("mail_thread", threads).and()
                .raw("(`changes` & ?) != 0", new SelectArg(SqlType.INTEGER, getParams().getFlags().getFlags()))
                .query();
        // The count passed along is the size of the returned list.
        return new AsyncDbHandler.CommonResponse<>(list, list.size());
    }

    public static class Params {
        private final String account;
        private final Bitmask flags;

        public Params(String account, Bitmask flags) {
            this.account = account;
            this.flags = flags;
        }

        public String getAccount() {
            return account;
        }

        public Bitmask getFlags() {
            return flags;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            Params that = (Params) o;
            // Equality uses the account and the flags only. Because the check is instanceof, a
            // ChangedThreadsParams equals a Params with the same values.
            return Objects.equals(account, that.account) && Objects.equals(flags, that.flags);
        }

        @Override
        public int hashCode() {
            return Objects.hash(account, flags);
        }
    }

    /**
     * The same params under the name some callers use.
     */
    public static class ChangedThreadsParams extends Params {
        public ChangedThreadsParams(String account, Bitmask flags) {
            super(account, flags);
        }
    }
}
