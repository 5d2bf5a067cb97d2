/*
 * Copies the unread and total message counts from a list of folder objects onto the matching
 * stored folder rows, matched by account name and id, and returns the sum of rows updated.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

public class UpdateFoldersCountersCommand extends DatabaseCommand<UpdateFoldersCountersCommand.FoldersParams, MailBoxFolder, Long> {

    public UpdateFoldersCountersCommand(Context context, FoldersParams params) {
        super(context, MailBoxFolder.class, params);
    }

    /**
     * Unlike some sibling commands, SQL errors propagate out of load rather than being wrapped in
     * the response.
     */
    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Long> load(Dao<MailBoxFolder, Long> dao) throws SQLException {
        int copiedCounters = 0;
        for (MailBoxFolder folder : getParams().folders) {
            // Each folder costs one lookup; a folder with no stored row is skipped and adds
            // nothing to the count.
            MailBoxFolder folderToUpdate = dao.queryBuilder().where()
                    .eq("account", folder.getAccountName()).and()
                    .eq("_id", folder.getId())
                    .queryForFirst();
            if (folderToUpdate != null) {
                copiedCounters += copyCounters(folder, folderToUpdate, dao);
            }
        }
        return new AsyncDbHandler.CommonResponse<>(copiedCounters);
    }

    private int copyCounters(MailBoxFolder folder, MailBoxFolder folderToUpdate, Dao<MailBoxFolder, Long> dao) throws SQLException {
        folderToUpdate.setUnreadMessagesCount(folder.getUnreadMessagesCount());
        folderToUpdate.setMessagesCount(folder.getMessagesCount());
        // Only the two counters are taken from the incoming folder; every other field is written
        // back with its stored value.
        return dao.update(folderToUpdate);
    }

    public static class FoldersParams {
        private final List<MailBoxFolder> folders;

        public FoldersParams(List<MailBoxFolder> folders) {
            this.folders = folders;
        }
    }
}
