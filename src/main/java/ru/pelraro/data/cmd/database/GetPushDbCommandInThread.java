/*
 * Selects push records of one account within one thread; the PushDbCommandBase and query command
 * passed in handle what is done with the records. buildWhere narrows the account condition, and
 * the command runs on the "DATABASE" executor.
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

public class GetPushDbCommandInThread<B extends StatementBuilder<NewMailPush, String>> extends PushDbCommandBase<GetPushDbCommandInThread.InThreadParams, B> {

    public GetPushDbCommandInThread(Context context, InThreadParams params, AbstractQueryCommand<NewMailPush, String, B> builder) {
        super(context, params, builder);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    protected Where<NewMailPush, String> buildWhere() throws SQLException {
        // Appends a "thread_id" equality to the account condition, so both must match.
        return getAccountWhere().and().eq("thread_id", getParams().threadId);
    }

    /**
     * Adds the thread id, as a String, to the account held by CommandParams; the enclosing command
     * reads it directly.
     */
    public static class InThreadParams extends CommandParams {
        private final String threadId;

        public InThreadParams(String account, String threadId) {
            super(account);
            this.threadId = threadId;
        }
    }
}
