/*
 * Loads the persisted send-parameter row whose id equals the Long given at construction, through
 * the inherited loadParams, and wraps it in a single-item response.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class SelectSendMessagePersistParamsById extends LoadSendMessagePersistParamsCmd<Long> {

    public SelectSendMessagePersistParamsById(Context context, Long id) {
        super(context, id);
    }

    @Override
    public CommonResponse<SendMessagePersistParamsImpl, Long> load(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        // getParams returns the id passed to the constructor.
        SendMessagePersistParamsImpl persistParams = loadParams(dao, dao.queryBuilder().where().eq("id", getParams()));
        return new CommonResponse<>(persistParams);
    }
}
