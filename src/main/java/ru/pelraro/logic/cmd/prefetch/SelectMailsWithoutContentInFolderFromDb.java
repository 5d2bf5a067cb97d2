/*
 * Selects messages in one folder whose has_content is false, among the account's 20 most recent
 * messages. It is the headers query for body prefetch.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;

class SelectMailsWithoutContentInFolderFromDb extends SelectMailHeadersCmd {

    private final long folderId;

    /**
     * The given folderId is the only folder the query matches. The row limit is fixed at 20.
     */
    SelectMailsWithoutContentInFolderFromDb(Context context, MailboxContext accountInfo, long folderId) {
        super(context, new Params(accountInfo.getProfile().getLogin(), 20L));
        this.folderId = folderId;
    }

    @Override
    protected void configureWhere(Where<MailMessage, Integer> where) throws SQLException {
        where.eq("has_content", false)
                .and()
                .eq("mFolder", folderId);
    }

}
