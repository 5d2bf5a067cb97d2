/*
 * Returns every message of the login's account whose changes column is nonzero, with the list size
 * as the count. Unlike a bitmask query, any nonzero change value qualifies.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.serverapi.BaseParams;

public class SelectChangedMessagesCommand extends DatabaseCommand<BaseParams, MailMessage, Integer> {
    public SelectChangedMessagesCommand(Context context, BaseParams params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        List<MailMessage> list = dao.queryBuilder().where().ne("changes", 0).and().eq("account", getParams().getLogin()).query();
        return new AsyncDbHandler.CommonResponse<>(list, list.size(), null);
    }
}
