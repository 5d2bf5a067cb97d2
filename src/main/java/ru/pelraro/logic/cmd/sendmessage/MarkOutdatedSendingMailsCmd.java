/*
 * Marks stale unsent rows. Every row in the PENDING or SENDING_EXCEPTION_ERROR state whose
 * create_date is at or before a cutoff moves to OUTDATED, and the count of changed rows is
 * returned.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.utils.TimeUtils;

public class MarkOutdatedSendingMailsCmd extends DatabaseCommand<Long, SendMessagePersistParamsImpl, Long> {
    public MarkOutdatedSendingMailsCmd(Context context, long timeSeconds) {
        // The age arrives in seconds and is stored as milliseconds; for 3600 the params hold
        // 3,600,000.
        super(context, SendMessagePersistParamsImpl.class, TimeUnit.SECONDS.toMillis(timeSeconds));
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> load(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        UpdateBuilder<SendMessagePersistParamsImpl, Long> updateBuilder = dao.updateBuilder();
        // The cutoff is now minus the stored age, passed through TimeUtils.convertTimestamp before
        // it is compared with create_date. Because the comparison is le, a row created exactly at
        // the cutoff is included.
        long oldTimeStamp = TimeUtils.convertTimestamp(System.currentTimeMillis() - getParams());
        updateBuilder.updateColumnValue("state", SendMessageState.OUTDATED)
                .where().in("state", SendMessageState.PENDING, SendMessageState.SENDING_EXCEPTION_ERROR).
                and().le("create_date", oldTimeStamp);
        return new AsyncDbHandler.CommonResponse<>(updateBuilder.update());
    }
}
