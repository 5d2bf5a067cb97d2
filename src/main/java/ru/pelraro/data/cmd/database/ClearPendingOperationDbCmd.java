/*
 * One delete filtered by account and folder id. Params carry both values and define value
 * equality, so identical requests compare equal.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.PendingOperation;

/**
 * Deletes the account's pending operations of one folder once they have been sent; the response
 * count is the number of rows deleted.
 */
public class ClearPendingOperationDbCmd extends DatabaseCommand<ClearPendingOperationDbCmd.Params, PendingOperation, Integer> {

    public ClearPendingOperationDbCmd(Context context, Params params) {
        super(context, PendingOperation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PendingOperation, Integer> load(@NonNull Dao<PendingOperation, Integer> dao) throws SQLException {
        DeleteBuilder<PendingOperation, Integer> builder = dao.deleteBuilder();
        // The two conditions are joined with and, so rows with the same folder id under another
        // account stay.
        builder.where().eq(PendingOperation.COL_NAME_ACCOUNT, getParams().account)
                .and().eq(PendingOperation.COL_NAME_FOLDER_ID, getParams().folderId);
        return new AsyncDbHandler.CommonResponse<>(builder.delete());
    }

    public static class Params {
        /**
         * account must be non-null, because equals and hashCode call methods on it directly.
         */
        private final String account;
        private final long folderId;

        public Params(String account, long folderId) {
            this.account = account;
            this.folderId = folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // The cheap long comparison runs first, so the string compare happens only when the
            // folder ids match.
            return folderId == params.folderId && account.equals(params.account);
        }

        @Override
        public int hashCode() {
            // The long folder id is folded to an int by XOR of its high and low halves, as
            // Long.hashCode does; for example, folderId 5 adds 5 to 31 times the account hash.
            return 31 * account.hashCode() + (int) (folderId ^ (folderId >>> 32));
        }
    }
}
