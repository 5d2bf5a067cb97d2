/*
 * Extends thread marking with a recount. MarkThreadsDbCmd first writes the read state; then the
 * unread counter of each affected folder is set from a fresh count of its messages whose is_new
 * column is true.
 */
package ru.pelraro.data.cmd.database.threads.mark;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;

/**
 * Marks the selected threads read or unread (by the operation of the params), then recounts the
 * unread messages of the account's folders that hold messages of those threads.
 */
public class MarkReadThreadsDbCmd extends MarkThreadsDbCmd {

    public MarkReadThreadsDbCmd(Context context, MarkParams params) {
        super(context, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> executeRequest(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        // The marking runs first so the recount below sees the new is_new values. The returned
        // response is the one from the marking alone.
        AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> response = super.executeRequest(dao);
        recountUnread();
        return response;
    }

    private void recountUnread() throws SQLException {
        String account = getParams().getAccount();
        Dao<MailMessage, Integer> messageDao = getMessageDao();
        // Subquery of the ids of folders that hold any message of the selected threads. Folders
        // are found only through their messages, so a thread with no messages affects no folder.
        QueryBuilder<MailMessage, Integer> folderIds = messageDao.queryBuilder().selectColumns("mFolder");
        folderIds.where().eq("account", account).and().in("mail_thread_id", getParams().getMailThreadIds());
        Dao<MailBoxFolder, Integer> folderDao = getDao(MailBoxFolder.class);
        QueryBuilder<MailBoxFolder, Integer> folders = folderDao.queryBuilder();
        folders.where().eq("account", account).and().in("_id", folderIds);
        // The folder rows are exported before their counters are overwritten, following the
        // parent's order of exporting before writing.
        exportRaw("folder", MailBoxFolder.class, folders);
        List<MailBoxFolder> list = folders.query();
        for (MailBoxFolder folder : list) {
            // The counter is recounted from scratch rather than adjusted by a delta, so it ends
            // equal to the folder's is_new messages whatever its old value was. The long from
            // countOf is narrowed to int.
            long unread = messageDao.queryBuilder().where().eq("account", account).and()
                    .eq("mFolder", folder.getId()).and().eq("is_new", true).countOf();
            folder.setUnreadCount((int) unread);
            folderDao.update(folder);
        }
    }
}
