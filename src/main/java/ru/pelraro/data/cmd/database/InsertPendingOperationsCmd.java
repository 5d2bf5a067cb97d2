/*
 * Records one pending operation per name, all sharing the account, timestamp and forced flag from
 * the parameters, and reports the total rows changed. PendingOperationsParams is the immutable
 * value object carrying those parameters.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;

import ru.pelraro.data.entities.PendingOperation;

public class InsertPendingOperationsCmd extends DatabaseCommand<InsertPendingOperationsCmd.PendingOperationsParams, PendingOperation, Integer> {

    public InsertPendingOperationsCmd(Context context, PendingOperationsParams params) {
        super(context, PendingOperation.class, params);
    }

    @Override
    public CommonResponse<PendingOperation, Integer> load(Dao<PendingOperation, Integer> dao) throws SQLException {
        final String[] names = getParams().getNames();
        // Sums the changed-line counts from createOrUpdate; an empty names array writes nothing
        // and yields 0.
        int changed = 0;
        for (String name : names) {
            changed += dao.createOrUpdate(
                    new PendingOperation(getParams().getAccount(), getParams().getTimestamp(), name, getParams().isForced()))
                    .getNumLinesChanged();
        }
        return new CommonResponse<>(changed);
    }

    /**
     * Immutable holder. The names array is cloned both on the way in and on the way out, so
     * neither the caller's array nor a returned array can alter the stored names. equals compares
     * names by content.
     */
    public static class PendingOperationsParams {
        private final String[] names;
        private final String account;
        private final long timestamp;
        private final boolean forced;

        public PendingOperationsParams(String[] names, String account, long timestamp, boolean forced) {
            // A null names array throws NullPointerException here.
            this.names = names.clone();
            this.account = account;
            this.timestamp = timestamp;
            this.forced = forced;
        }

        public String[] getNames() {
            return names.clone();
        }

        public String getAccount() {
            return account;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public boolean isForced() {
            return forced;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PendingOperationsParams)) return false;
            PendingOperationsParams that = (PendingOperationsParams) o;
            return timestamp == that.timestamp
                    && forced == that.forced
                    && Arrays.equals(names, that.names)
                    && Objects.equals(account, that.account);
        }

        @Override
        public int hashCode() {
            int result = Objects.hash(account, timestamp, forced);
            // Arrays.hashCode hashes the names by content, matching the Arrays.equals check in
            // equals; the default array hash is identity-based.
            result = 31 * result + Arrays.hashCode(names);
            return result;
        }
    }
}
