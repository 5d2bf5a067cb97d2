/*
 * Deletes recorded push filter actions by id range in one DELETE statement; the response's count
 * is the number of rows deleted.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;

/**
 * Commits the push filter changes the server has taken: deletes the recorded filter actions up to
 * and including the given action id; later actions stay pending.
 */
public class CommitPushFiltersDbCommand extends DatabaseCommand<Long, PushFilterActionEntity, Long> {

    public CommitPushFiltersDbCommand(Context context, Long lastActionId) {
        super(context, PushFilterActionEntity.class, lastActionId);
    }

    @Override
    public CommonResponse<PushFilterActionEntity, Long> load(Dao<PushFilterActionEntity, Long> dao) throws SQLException {
        DeleteBuilder<PushFilterActionEntity, Long> builder = dao.deleteBuilder();
        // le keeps the actions recorded after the point the server took. With id 5, actions 1 to 5
        // are deleted and action 6 stays pending for the next send.
        builder.where().le(PushFilterActionEntity._ID, getParams());
        return new CommonResponse<>(builder.delete());
    }
}
