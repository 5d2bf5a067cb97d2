/*
 * Adds two counts for one login: messages with local changes and stored pending sync actions. The
 * first count goes through the message DAO the command was built with, the second through a typed
 * DAO for pending sync actions. The sum is the response's count and no items are returned.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.serverapi.BaseParams;

/**
 * Counts the account's changes not yet sent to the server: its messages that carry local changes
 * (a non-zero changes mask) and its pending sync actions (a reminder, a category, a folder
 * marked or emptied at once). The count is the response's count.
 */
public class SelectOfflineChangesCount extends DatabaseCommand<BaseParams, MailMessage, Integer> {

    public SelectOfflineChangesCount(Context context, BaseParams params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(@NonNull Dao<MailMessage, Integer> dao) throws SQLException {
        // ne 0 counts every message with at least one bit set in its changes mask, whatever the
        // bit.
        long count = dao.queryBuilder().where()
                .eq(MailMessage.COL_NAME_ACCOUNT, getParams().getLogin())
                .and().ne("changes", 0)
                .countOf();
        // Pending actions are matched on their login column; messages are matched on account.
        count += getTypedDao(PendingSyncAction.class).queryBuilder().where()
                .eq("login", getParams().getLogin())
                .countOf();
        // The long sum is cast to int, so a total above Integer.MAX_VALUE would wrap to a negative
        // number.
        return new AsyncDbHandler.CommonResponse<>((int) count);
    }
}
