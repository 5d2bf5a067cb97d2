/*
 * Builds, from the enum, the list of states whose isSkippable is false, then counts the stored
 * rows whose state column is in that list. The count goes back in a single query.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageState;

/**
 * Counts the stored outgoing letters that are still to be sent or edited, that is every letter
 * whose state is not one of the skippable failures. The count is the response's count.
 */
public class GetValidSendMessageParamsCountCmd extends DatabaseCommand<Void, SendMessagePersistParamsImpl, Long> {

    public GetValidSendMessageParamsCountCmd(Context context) {
        super(context, SendMessagePersistParamsImpl.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> load(@NonNull Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        List<SendMessageState> validStates = new ArrayList<>();
        // The states are taken from the enum on every call, so any state is counted unless it
        // reports itself skippable.
        for (SendMessageState state : SendMessageState.values()) {
            if (!state.isSkippable()) {
                validStates.add(state);
            }
        }
        long count = dao.queryBuilder().where().in("state", validStates).countOf();
        // The long count is narrowed to int for the response's count.
        return new AsyncDbHandler.CommonResponse<>((int) count);
    }
}
