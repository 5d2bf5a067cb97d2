/*
 * Selects push records of one account by message id; the PushDbCommandBase and query command
 * passed in handle what is done with the records. buildWhere narrows the account condition from
 * the base class, and the command runs on the "DATABASE" executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.push.NewMailPush;

public class GetPushDbCommandByMessageId<B extends StatementBuilder<NewMailPush, String>> extends PushDbCommandBase<GetPushDbCommandByMessageId.ByMessageIdParams, B> {

    public GetPushDbCommandByMessageId(Context context, ByMessageIdParams params, AbstractQueryCommand<NewMailPush, String, B> builder) {
        super(context, params, builder);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    protected Where<NewMailPush, String> buildWhere() throws SQLException {
        // Appends a "message_id" equality to the account condition, so both must match.
        return getAccountWhere().and().eq("message_id", getParams().messageId);
    }

    /**
     * Adds the message id to the account held by CommandParams. The field is read by the enclosing
     * command, so no getter is needed.
     */
    public static class ByMessageIdParams extends CommandParams {
        private final String messageId;

        public ByMessageIdParams(String account, String messageId) {
            super(account);
            this.messageId = messageId;
        }
    }

}
