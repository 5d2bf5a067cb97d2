/*
 * Selects the account's latest messages that have attachments and lie in folders whose access_type
 * is 0. It is the headers query behind account-wide attachment prefetch.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;

public class SelectMailsWithAttachmentsFromDb extends SelectMailHeadersCmd {

    private Dao<MailBoxFolder, Integer> folderDao;

    public SelectMailsWithAttachmentsFromDb(Context context, MailboxContext accountInfo) {
        // With 20 as the limit, only the account's 20 most recent messages are considered before
        // the attachment and folder filters apply.
        super(context, new Params(accountInfo.getProfile().getLogin(), 20L));
        // The folder DAO is fetched once here so that configureWhere can build the folder
        // subquery.
        folderDao = getTypedDao(MailBoxFolder.class);
    }


    @Override
    protected void configureWhere(Where<MailMessage, Integer> where) throws SQLException {
        where.eq("has_attach", true)
                .and()
                .in("mFolder", isAllAccounts());
    }

    /**
     * Returns a subquery of the _id values of folders whose access_type is 0, for use in an IN
     * condition on mFolder.
     */
    private QueryBuilder<MailBoxFolder, Integer> isAllAccounts() throws SQLException {
        QueryBuilder<MailBoxFolder, Integer> queryBuilder = folderDao.queryBuilder();
        queryBuilder.selectColumns("_id");
        Where<MailBoxFolder, Integer> where = queryBuilder.where();
        where.eq("access_type", 0);
        queryBuilder.setWhere(where);
        return queryBuilder;
    }

}
