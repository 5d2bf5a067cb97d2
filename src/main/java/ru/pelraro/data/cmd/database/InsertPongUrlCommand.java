/*
 * Inserts the given PongUrl as a new row, with no lookup for an existing one, and returns the
 * count reported by create.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.PongUrl;

public class InsertPongUrlCommand extends DatabaseCommand<PongUrl, PongUrl, Integer> {

    public InsertPongUrlCommand(Context context, PongUrl pongUrl) {
        super(context, PongUrl.class, pongUrl);
    }

    @Override
    public CommonResponse<PongUrl, Integer> load(Dao<PongUrl, Integer> dao) throws SQLException {
        int result = dao.create(getParams());
        return new CommonResponse<>(result);
    }
}
