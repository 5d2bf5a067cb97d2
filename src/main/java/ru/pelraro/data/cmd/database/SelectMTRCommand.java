/*
 * Looks up one thread representation by row id, limited by a subquery to the threads of the
 * params' account, and reports it with a count of 0 or 1. The framework calls load with the
 * representation DAO, and the command fetches a second, typed DAO for threads from itself to build
 * the subquery. Params is a value object whose equals and hashCode both cover account and id, so
 * two commands for the same account and id compare equal.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

/**
 * Loads one mail thread representation by its row id, when its thread belongs to the account;
 * the response's item (null when there is none).
 */
public class SelectMTRCommand extends DatabaseCommand<SelectMTRCommand.Params, MailThreadRepresentation, Integer> {

    public SelectMTRCommand(Context context, Params params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> load(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        Dao<MailThread, String> threadDao = getTypedDao(MailThread.class);
        // The thread query is never run on its own: it selects a single key column so that it can
        // feed the IN condition on mail_thread below as a subquery.
        QueryBuilder<MailThread, String> threads = threadDao.queryBuilder().selectColumns("id");
        threads.where().eq("account", getParams().getAccount());
        // queryForFirst yields null both when the id does not exist and when its thread belongs to
        // another account; the two cases are not told apart.
        MailThreadRepresentation representation = dao.queryBuilder().where()
                .eq("_id", getParams().getId()).and().in("mail_thread", threads).queryForFirst();
        return new AsyncDbHandler.CommonResponse<>(representation, representation == null ? 0 : 1);
    }

    public static class Params {
        private final String account;
        private final long id;

        public Params(String account, long id) {
            this.account = account;
            this.id = id;
        }

        public String getAccount() {
            return account;
        }

        public long getId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params that = (Params) o;
            return id == that.id && (account != null ? account.equals(that.account) : that.account == null);
        }

        @Override
        public int hashCode() {
            // The 64-bit id is folded into an int by xoring its high and low halves. For example,
            // id 1 with account "a" (hash 97) gives 31*97 + 1 = 3008.
            return 31 * (account != null ? account.hashCode() : 0) + (int) (id ^ (id >>> 32));
        }
    }
}
