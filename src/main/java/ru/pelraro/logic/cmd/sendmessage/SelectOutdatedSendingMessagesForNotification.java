/*
 * Returns every persisted send-parameter row in state OUTDATED as one list, highest id first. Only
 * the columns from getColumns are selected, so other fields of the returned objects stay unfilled.
 * The query takes no argument, hence the Void input and null params.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class SelectOutdatedSendingMessagesForNotification extends DatabaseCommand<Void, SendMessagePersistParamsImpl, Long> {

    public SelectOutdatedSendingMessagesForNotification(Context context) {
        super(context, SendMessagePersistParamsImpl.class, null);
    }

    @Override
    public CommonResponse<SendMessagePersistParamsImpl, Long> load(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        List<SendMessagePersistParamsImpl> messages = dao.queryBuilder().selectColumns(getColumns())
                .orderBy("id", false).where().eq("state", SendMessageState.OUTDATED).query();
        return new CommonResponse<>(messages);
    }

    /**
     * Same list as the general notification query minus send_message_type.
     */
    private String[] getColumns() {
        return new String[]{
                "account",
                "cc",
                "bcc",
                "to",
                "subject",
                "generated_param_id",
                "state",
                "sending_error_message"
        };
    }
}
