/*
 * Issues one UPDATE that writes the given flag into is_synced for every listed folder of a login,
 * and returns the count of affected rows. Params copies the folder id list when it is built. It
 * compares the login, the ids in order and the flag, so two commands with the same content are
 * equal.
 */
package ru.pelraro.data.cmd.database.folders;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Sets whether some folders of an account are in step with the server (is_synced); the count is
 * the rows changed.
 */
public class UpdateFolderSyncStatusDbCmd extends DatabaseCommand<UpdateFolderSyncStatusDbCmd.Params, MailBoxFolder, Integer> {

    public UpdateFolderSyncStatusDbCmd(Context context, Params params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> load(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        UpdateBuilder<MailBoxFolder, Integer> update = dao.updateBuilder();
        // The same value goes to every matched row; folders that are not listed, or that belong to
        // another account, are untouched.
        update.updateColumnValue("is_synced", getParams().isSynced());
        // An id that does not belong to the login matches nothing, so the count can be lower than
        // the list size. For example, ids [3, 5, 9] with 9 from another account give 2.
        update.where().eq("account", getParams().getLogin()).and().in("_id", getParams().getFolderIds());
        return new AsyncDbHandler.CommonResponse<>(update.update());
    }

    public static class Params {
        private final String login;
        private final List<Long> folderIds;
        private final boolean synced;

        public Params(String login, List<Long> folderIds, boolean synced) {
            this.login = login;
            // The copy means later changes to the caller's list do not alter these params or their
            // hash; a null list throws here.
            this.folderIds = new ArrayList<>(folderIds);
            this.synced = synced;
        }

        public String getLogin() {
            return login;
        }

        public List<Long> getFolderIds() {
            return folderIds;
        }

        public boolean isSynced() {
            return synced;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params that = (Params) o;
            // The list is compared in order, so [1, 2] and [2, 1] are different params even though
            // they update the same rows. login must be non-null.
            return synced == that.synced && login.equals(that.login) && folderIds.equals(that.folderIds);
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, with the flag adding 1 or 0.
            return 31 * (31 * login.hashCode() + folderIds.hashCode()) + (synced ? 1 : 0);
        }
    }
}
