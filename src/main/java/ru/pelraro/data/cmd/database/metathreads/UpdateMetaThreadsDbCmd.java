/*
 * Clears the new-mail counter of one account's meta thread for a given folder, then recounts that
 * folder. It first looks up the row with the same account and folder filter it later updates. When
 * no row matches, it reports 0 updated and runs no recount. Otherwise it sets new_emails_count to
 * 0 and runs MailboxCountersUpdater with callbacks that supply typed DAOs and ignore table-update
 * notices.
 */
package ru.pelraro.data.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.MailboxCountersUpdater;
import ru.pelraro.data.entities.MetaThread;

public class UpdateMetaThreadsDbCmd extends DatabaseCommand<UpdateMetaThreadsDbCmd.UpdateMetaThreadsParams, MetaThread, Integer> {

    public UpdateMetaThreadsDbCmd(Context context, UpdateMetaThreadsParams params) {
        super(context, MetaThread.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MetaThread, Integer> load(Dao<MetaThread, Integer> dao) throws SQLException {
        final MetaThread metaThread = findThread(dao);
        int updated = 0;
        // The lookup decides whether to update at all, so a missing meta thread leaves the tables
        // untouched.
        if (metaThread != null) {
            final UpdateBuilder<MetaThread, Integer> updateBuilder = dao.updateBuilder();
            // The update reuses the lookup's filter, so it touches every row matching that account
            // and folder, not just the first one found.
            whereAccountAndFolder(updateBuilder);
            updateBuilder.updateColumnValue("new_emails_count", 0);
            updated = updateBuilder.update();
            // The folder id comes from the row found, which matches the requested id because of
            // the filter.
            MailboxCountersUpdater updater = new MailboxCountersUpdater(new MetaThreadsCallbacks(), getParams().getAccount(), metaThread.getFolderId(), getAppContext());
            updater.update();
        }

        return new AsyncDbHandler.CommonResponse<>(updated);
    }

    private MetaThread findThread(Dao<MetaThread, Integer> dao) throws SQLException {
        final QueryBuilder<MetaThread, Integer> queryBuilder = dao.queryBuilder();
        whereAccountAndFolder(queryBuilder);

        return queryBuilder.queryForFirst();
    }

    private void whereAccountAndFolder(StatementBuilder<MetaThread, Integer> builder) throws SQLException {
        builder.where()
                .eq("account", getParams().getAccount())
                .and().eq("folder_id", getParams().getFolderId());
    }

    /**
     * The onTableUpdated method is empty, so the recount records no table changes through this
     * command.
     */
    private class MetaThreadsCallbacks implements MailboxCountersUpdater.DaoAccessor {

        @Override
        public <T> Dao<T, Integer> getDao(Class<T> entityClass) {
            return UpdateMetaThreadsDbCmd.this.getTypedDao(entityClass);
        }

        @Override
        public <V> void onTableUpdated(String tableName, Class<V> entityClass, QueryBuilder<V, ?> builderMails) throws SQLException {

        }
    }

    /**
     * The folder id is a boxed Long and may be null; equals and hashCode treat two nulls as equal.
     */
    public static class UpdateMetaThreadsParams {
        private final String account;
        private final Long folderId;

        public UpdateMetaThreadsParams(String account, Long folderId) {
            this.account = account;
            this.folderId = folderId;
        }

        public String getAccount() {
            return account;
        }

        public Long getFolderId() {
            return folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof UpdateMetaThreadsParams)) {
                return false;
            }

            UpdateMetaThreadsParams that = (UpdateMetaThreadsParams) o;

            if (account != null ? !account.equals(that.account) : that.account != null) {
                return false;
            }
            return folderId != null ? folderId.equals(that.folderId) : that.folderId == null;

        }

        @Override
        public int hashCode() {
            int result = account != null ? account.hashCode() : 0;
            // Combines the account and folder hash codes with the usual multiplier of 31, so
            // swapping field values changes the result.
            result = 31 * result + (folderId != null ? folderId.hashCode() : 0);
            return result;
        }
    }
}
