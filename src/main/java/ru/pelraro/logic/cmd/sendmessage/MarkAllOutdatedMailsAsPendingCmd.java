/*
 * Moves every send-parameters row in the OUTDATED state back to PENDING and returns the number of
 * rows changed. It does this in one update that takes no params. It reverses, for all rows
 * regardless of account or age, the state change made by MarkOutdatedSendingMailsCmd.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class MarkAllOutdatedMailsAsPendingCmd extends DatabaseCommand<Void, SendMessagePersistParamsImpl, Long> {
    public MarkAllOutdatedMailsAsPendingCmd(Context context) {
        super(context, SendMessagePersistParamsImpl.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> load(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        UpdateBuilder<SendMessagePersistParamsImpl, Long> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("state", SendMessageState.PENDING)
                .where().eq("state", SendMessageState.OUTDATED);
        return new AsyncDbHandler.CommonResponse<>(updateBuilder.update());
    }
}
