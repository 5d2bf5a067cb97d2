/*
 * Returns all persisted send-parameter rows whose state is not SENDING_EXCEPTION_ERROR, EDIT or
 * OUTDATED, highest id first, selecting only the columns from getColumns. Rows in other error
 * states, such as SERVER_ERROR, are therefore included.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class SelectSendMessageParamsForNotifications extends DatabaseCommand<Void, SendMessagePersistParamsImpl, Long> {

    public SelectSendMessageParamsForNotifications(Context context) {
        super(context, SendMessagePersistParamsImpl.class, null);
    }

    @Override
    public CommonResponse<SendMessagePersistParamsImpl, Long> load(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        List<SendMessagePersistParamsImpl> messages = dao.queryBuilder().selectColumns(getColumns())
                .orderBy("id", false).where().notIn("state", SendMessageState.SENDING_EXCEPTION_ERROR,
                        SendMessageState.EDIT, SendMessageState.OUTDATED).query();
        return new CommonResponse<>(messages);
    }

    /**
     * Includes send_message_type besides recipients, subject, account, generated id, state and
     * error text; fields outside this list stay unfilled on the loaded objects.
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
                "sending_error_message",
                "send_message_type"
        };
    }
}
