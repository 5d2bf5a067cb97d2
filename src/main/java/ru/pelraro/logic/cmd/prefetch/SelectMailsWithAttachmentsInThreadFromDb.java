/*
 * Narrows the parent thread-message query to messages that have attachments and lie in folders
 * whose access_type is 0. It is used by the thread attachment prefetch.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;

public class SelectMailsWithAttachmentsInThreadFromDb extends SelectMessagesInThreadDbCmd {

    private Dao<MailBoxFolder, Integer> folderDao;

    /**
     * The constructor is package-private and is created by AttachmentsInThreadPrefetch. It fetches
     * the folder DAO once for buildFolderQuery.
     */
    SelectMailsWithAttachmentsInThreadFromDb(Context context, SelectMessagesInThreadDbCmd.Params params) {
        super(context, params);
        folderDao = getTypedDao(MailBoxFolder.class);
    }

    @Override
    protected void configureWhere(Where<MailMessage, String> where) throws SQLException {
        // The parent's conditions come first, and the attachment and folder tests are joined to
        // them with AND.
        super.configureWhere(where);
        where.and()
                .eq("has_attach", true)
                .and()
                .in("mFolder", buildFolderQuery());
    }

    /**
     * Returns a subquery of the _id values of folders whose access_type is 0.
     */
    private QueryBuilder<MailBoxFolder, Integer> buildFolderQuery() throws SQLException {
        QueryBuilder<MailBoxFolder, Integer> queryBuilder = folderDao.queryBuilder();
        queryBuilder.selectColumns("_id");
        Where<MailBoxFolder, Integer> where = queryBuilder.where();
        where.eq("access_type", 0);
        queryBuilder.setWhere(where);
        return queryBuilder;
    }

}
