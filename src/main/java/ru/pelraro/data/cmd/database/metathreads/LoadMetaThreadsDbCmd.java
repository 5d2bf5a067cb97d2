/*
 * Loads every meta thread of an account that has a non-zero message count. They are sorted newest
 * first by the larger of the server and local last message ids, and returned in one response.
 */
package ru.pelraro.data.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.MetaThread;

public class LoadMetaThreadsDbCmd extends DatabaseCommand<LoadMetaThreadsDbCmd.LoadMetaThreadsParams, MetaThread, Integer> {

    public LoadMetaThreadsDbCmd(Context context, LoadMetaThreadsParams params) {
        super(context, MetaThread.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MetaThread, Integer> load(Dao<MetaThread, Integer> dao) throws SQLException {
        List<MetaThread> metaThreads = queryMetaThreads(dao);

        return new AsyncDbHandler.CommonResponse<>(metaThreads);
    }

    private List<MetaThread> queryMetaThreads(Dao<MetaThread, Integer> dao) throws SQLException {
        // Rows with messages_count 0 are excluded, so empty meta threads never reach the caller.
        return dao.query(dao.queryBuilder()
                .orderByRaw(getOrderByLastMessageId())
                .where()
                .eq("account", getParams().getAccount()).and().ne("messages_count", 0)
                .prepare());
    }

    // Orders by the greater of the server and local last message ids, newest first
    private String getOrderByLastMessageId() {
        // For example, server id 120 and local id 150 give a sort key of 150; the arguments are
        // inserted as backquoted column names.
        return String.format("CASE WHEN `%1$s` > `%2$s` THEN `%1$s` ELSE `%2$s` END DESC",
                "server_last_message_id",
                "local_last_message_id");
    }

    /**
     * Value equality on account, with null equal to null, so two params for the same account
     * compare equal and share a hash code.
     */
    public static class LoadMetaThreadsParams {
        private final String account;

        public LoadMetaThreadsParams(String account) {
            this.account = account;
        }

        public String getAccount() {
            return account;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof LoadMetaThreadsParams)) {
                return false;
            }

            LoadMetaThreadsParams that = (LoadMetaThreadsParams) o;

            return account != null ? account.equals(that.account) : that.account == null;

        }

        @Override
        public int hashCode() {
            return account != null ? account.hashCode() : 0;
        }
    }
}
