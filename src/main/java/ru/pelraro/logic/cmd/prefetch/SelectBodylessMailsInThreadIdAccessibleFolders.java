/*
 * Narrows bodyless thread messages further, to messages in this account's folders whose
 * access_type is 0. configureWhere adds the parent filters, then an IN clause over folder ids read
 * from MailBoxFolder while the query is being built.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;

public class SelectBodylessMailsInThreadIdAccessibleFolders extends SelectBodylessMailsInThread {


    public SelectBodylessMailsInThreadIdAccessibleFolders(Context context, SelectMessagesInThreadDbCmd.Params param) {
        super(context, param);
    }

    @Override
    protected void configureWhere(Where<MailMessage, String> where) throws SQLException {
        super.configureWhere(where);
        where.and().in("mFolder", getAccessibleFolderIds());
    }

    /**
     * Reads the folders again on each call, using the folder DAO of this same command, so the list
     * matches the database when the query is built.
     */
    private List<Long> getAccessibleFolderIds() throws SQLException {
        final Dao<MailBoxFolder, Integer> dao = getTypedDao(MailBoxFolder.class);
        final List<Long> ids = new ArrayList<>();
        for (MailBoxFolder folder : dao.queryBuilder().where().eq("account", getParams().getAccount()).and().eq("access_type", 0).query()) {
            ids.add(folder.getId());
        }
        return ids;
    }
}
