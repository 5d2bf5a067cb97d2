/*
 * Updates the stored last message id of one mail folder and reports how many rows changed. The
 * folder is found by folder id and account login. The stored value is replaced when the caller
 * forces it, when none is stored yet, or when the stored id sorts after the new one as a string.
 * Otherwise nothing is written and a zero count is returned. Params carries the folder id, the new
 * id, the force flag, and the base login and timestamp, and all of these take part in its
 * equality.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateFolderLastMessageId")
public class UpdateFolderLastMessageId extends DatabaseCommand<UpdateFolderLastMessageId.Params, MailBoxFolder, Integer> {
    private static final Log log = Log.getLog(UpdateFolderLastMessageId.class);

    public UpdateFolderLastMessageId(Context context, Params params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> load(Dao<MailBoxFolder, Integer> dao) {
        try {
            QueryBuilder<MailBoxFolder, Integer> folderFinder = dao.queryBuilder();
            folderFinder
                    .where().eq("_id", getParams().folderId)
                    .and().eq("account", getParams().getLogin());
            // Null when no folder has this id under this login, which leads to the zero result
            // below.
            MailBoxFolder folder = folderFinder.queryForFirst();
            if (folder != null) {
                log.d("update folder id=" + folder.getId());
                // Example: with forceSet false, stored "b" and new "a" give "b".compareTo("a") >
                // 0, so "a" is written; stored "a" and new "b" are left as they are.
                if (getParams().getForceSet()||folder.getLastMessageId() == null || isLaterThan(folder.getLastMessageId(), getParams().lastMessageId)) {
                    // The same finder is passed to exportRaw before the row is changed.
                    exportRaw("folder", MailBoxFolder.class, folderFinder);
                    folder.setLastMessageId(getParams().lastMessageId);
                    int affected = dao.update(folder);
                    log.d("set new last MessageId=" + getParams().lastMessageId);
                    return new AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>(affected);
                }
            }
            // Reached when the folder is missing or the stored id is kept.
            return new AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>(0, getResultSink());
        } catch (SQLException e) {
            return new AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>(e);
        }
    }

    private boolean isLaterThan(String left, String right) {
        return left.compareTo(right) > 0;
    }

    public static class Params extends BaseParams {
        final long folderId;
        final String lastMessageId;
        final boolean forceSet;

        public Params(long folderId, String lastMessageId, boolean forceSet, String login, Timestamp ts) {
            super(login, ts);
            this.folderId = folderId;
            this.lastMessageId = lastMessageId;
            this.forceSet = forceSet;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The getClass comparison makes an instance of a Params subclass unequal to a plain
            // Params, even with the same fields.
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (folderId != params.folderId) return false;
            if (forceSet != params.forceSet) return false;
            return !(lastMessageId != null ? !lastMessageId.equals(params.lastMessageId) : params.lastMessageId != null);

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (int) (folderId ^ (folderId >>> 32));
            result = 31 * result + (lastMessageId != null ? lastMessageId.hashCode() : 0);
            result = 31 * result + (forceSet ? 1 : 0);
            return result;
        }

        public boolean getForceSet() {
            return forceSet;
        }
    }
}
