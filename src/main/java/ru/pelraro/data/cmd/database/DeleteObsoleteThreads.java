/*
 * Trims one account's cached threads in one folder. It first removes the folder's representation
 * rows whose last value is below a boundary. It then deletes the account's threads that match the
 * raw condition MergeThreadsDelegate.EMPTY_THREADS_CONDITION. The representation delete runs
 * first, so the thread delete sees the folder already trimmed. Params add the boundary to the
 * inherited mail loading params with Long container ids, and the command runs on the DATABASE
 * executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class DeleteObsoleteThreads extends DatabaseCommand<DeleteObsoleteThreads.Params, MailThread, Integer> {

    /**
     * Adds the last item id boundary. equals and hashCode extend the inherited ones with it and
     * handle null.
     */
    public static class Params extends LoadMailsParams<Long> {
        private final String mLastItemId;

        public Params(LoadMailsParams<Long> params, String lastItemId) {
            super(params);
            mLastItemId = lastItemId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (mLastItemId != null ? !mLastItemId.equals(params.mLastItemId) : params.mLastItemId != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mLastItemId != null ? mLastItemId.hashCode() : 0);
            return result;
        }
    }

    /**
     * DAO for representation rows, fetched by a field initialiser, which runs after the superclass
     * constructor returns.
     */
    protected final Dao<MailThreadRepresentation, Integer> threadRepresentationDao = getTypedDao(MailThreadRepresentation.class);

    public DeleteObsoleteThreads(Context context, Params params) {
        super(context, MailThread.class, params);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        // Takes the executor registered under the DATABASE key from the command context.
        return commandContext.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThread, Integer> load(Dao<MailThread, Integer> threadsDao) throws SQLException {
        // Subquery of the account's thread ids, used with IN so that only this account's
        // representations are affected.
        QueryBuilder<MailThread, Integer> subQuery = threadsDao.queryBuilder();
        subQuery.selectColumns("id").where().eq("account", getParams().getAccount());

        DeleteBuilder<MailThreadRepresentation, Integer> threadRepresentationsQuery = threadRepresentationDao.deleteBuilder();
        // Limits the delete to the params' folder and to last values strictly below the boundary.
        // With a boundary of 500, a row whose last is 400 is removed and a row at 500 stays.
        threadRepresentationsQuery.where().in("mail_thread", subQuery).and()
                .eq("folder_id", getParams().getContainerId()).and()
                .lt("last", getParams().mLastItemId);
        // The count from this delete is discarded; only the thread delete count is returned.
        threadRepresentationDao.delete(threadRepresentationsQuery.prepare());

        DeleteBuilder<MailThread, Integer> threadsQuery = threadsDao.deleteBuilder();
        // Limits the thread delete to the same account and appends the raw condition as SQL text,
        // unchanged.
        threadsQuery.where().eq("account", getParams().getAccount())
                .and().raw(MergeThreadsDelegate.EMPTY_THREADS_CONDITION);
        final int count = threadsDao.delete(threadsQuery.prepare());

        return new AsyncDbHandler.CommonResponse<>(count);
    }
}
