/*
 * Sets the settings_synced column of several mailbox profiles in a single UPDATE statement.
 * SyncStatusParams holds the profile ids and the boolean to write. load builds an UpdateBuilder
 * with an IN condition on _id and returns the number of rows changed in a CommonResponse.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.data.entities.MailboxProfile;

public class UpdateAccountSyncStatus extends DatabaseCommand<UpdateAccountSyncStatus.SyncStatusParams, MailboxProfile, String> {

    public UpdateAccountSyncStatus(Context context, @NonNull SyncStatusParams syncStatusParams) {
        super(context, MailboxProfile.class, syncStatusParams);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> load(Dao<MailboxProfile, String> dao) throws SQLException {
        UpdateBuilder<MailboxProfile, String> updateBuilder = dao.updateBuilder();
        // Every listed profile gets the same value. An id with no matching row is not counted, so
        // two ids of which only one exists give 1.
        updateBuilder.updateColumnValue("settings_synced", getParams().isSynced()).where().in("_id", getParams().getIds());
        final int update = updateBuilder.update();
        return new AsyncDbHandler.CommonResponse<>(update);
    }

    /**
     * The id collection is stored as given, without a copy, so later changes the caller makes to
     * that collection also change this request.
     */
    public static class SyncStatusParams {
        private final Collection<String> ids;
        private final boolean synced;

        public SyncStatusParams(@NonNull Collection<String> ids, boolean synced) {
            this.ids = ids;
            this.synced = synced;
        }

        @NonNull
        public Collection<String> getIds() {
            return ids;
        }

        public boolean isSynced() {
            return synced;
        }

        /**
         * Equality compares the synced flag and the id collection using the collection's own
         * equals. hashCode is built from the same two fields, so equal params hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SyncStatusParams that = (SyncStatusParams) o;

            if (synced != that.synced) return false;
            return ids != null ? ids.equals(that.ids) : that.ids == null;
        }

        @Override
        public int hashCode() {
            int result = ids != null ? ids.hashCode() : 0;
            result = 31 * result + (synced ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Params{" +
                    "mIds=" + ids +
                    ", mIsSynced=" + synced +
                    '}';
        }
    }
}
