/*
 * Lists the pending operations of one account in ascending id order. The account login itself is
 * the command's params, so equality of commands is equality of logins.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.PendingOperation;

/**
 * Reads the account's pending operations (moves still to be sent to the server), in the order
 * they were stored. Params are the account login.
 */
public class SelectPendingOperationDbCmd extends DatabaseCommand<String, PendingOperation, Integer> {

    public SelectPendingOperationDbCmd(Context context, String account) {
        super(context, PendingOperation.class, account);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PendingOperation, Integer> load(@NonNull Dao<PendingOperation, Integer> dao) throws SQLException {
        // Ascending id follows insertion order while ids grow with each insert, so operations come
        // back in the order they were queued. The response carries the list without a count.
        return new AsyncDbHandler.CommonResponse<>(dao.queryBuilder()
                .orderBy(PendingOperation.COL_NAME_ID, true)
                .where().eq(PendingOperation.COL_NAME_ACCOUNT, getParams())
                .query());
    }
}
