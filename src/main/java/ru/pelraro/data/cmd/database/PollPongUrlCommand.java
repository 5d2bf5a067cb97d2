/*
 * Polls the pong URL table like a queue: it reads the row with the lowest id, deletes it, and
 * returns it.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.PongUrl;

/**
 * Takes the oldest stored pong URL out of the store: the response's obj is the URL, removed from
 * the table, or null when none is left.
 */
public class PollPongUrlCommand extends DatabaseCommand<Void, PongUrl, Integer> {

    public PollPongUrlCommand(Context context) {
        super(context, PongUrl.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PongUrl, Integer> load(Dao<PongUrl, Integer> dao) throws SQLException {
        // Ascending id order makes the first row the oldest by id. queryForFirst returns null on
        // an empty table.
        PongUrl url = dao.queryBuilder().orderBy(PongUrl.COL_NAME_ID, true).queryForFirst();
        if (url != null) {
            dao.delete(url);
        }
        // The cast selects the constructor that takes a single obj, so a null URL is returned as
        // obj.
        return new AsyncDbHandler.CommonResponse<>((Object) url);
    }
}
