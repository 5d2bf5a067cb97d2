/*
 * Creates or updates the stored copy of a new-mail push. Reuse of this command is governed by a
 * SelfReusePolicy tied to SyncCacheController.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.arbiter.SyncCacheController;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.util.push.NewMailPush;

public class InsertPushCommand extends DatabaseCommand<NewMailPush, NewMailPush, Integer> {
    public InsertPushCommand(Context context, NewMailPush push) {
        super(context, NewMailPush.class, push);
    }

    @NonNull
    @Override
    protected ReusePolicy getReusePolicy() {
        return new ReusePolicy.SelfReusePolicy(this, SyncCacheController.class);
    }

    @Override
    public CommonResponse<NewMailPush, Integer> load(Dao<NewMailPush, Integer> dao) throws SQLException {
        final NewMailPush push = getParams();
        // The changed-line count is read and discarded; the response always reports 1.
        dao.createOrUpdate(push).getNumLinesChanged();
        return new CommonResponse<>(1);
    }
}
