/*
 * Selects every push record of one account, with no further narrowing. The PushDbCommandBase and
 * query command passed in decide what is done with the records, and the command runs on the
 * "DATABASE" executor.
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

public class GetPushDbCommandInProfile<B extends StatementBuilder<NewMailPush, String>> extends PushDbCommandBase<PushDbCommandBase.CommandParams, B> {
    public GetPushDbCommandInProfile(Context context, CommandParams params, AbstractQueryCommand<NewMailPush, String, B> builder) {
        super(context, params, builder);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    protected Where<NewMailPush, String> buildWhere() throws SQLException {
        // Returns the base account condition unchanged, so the whole account's push records match.
        return getAccountWhere();
    }
}
