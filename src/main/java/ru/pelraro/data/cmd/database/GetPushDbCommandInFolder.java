/*
 * Selects push records of one account within one folder; the PushDbCommandBase and query command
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

public class GetPushDbCommandInFolder<B extends StatementBuilder<NewMailPush, String>> extends PushDbCommandBase<GetPushDbCommandInFolder.InFolderParams, B> {

    public GetPushDbCommandInFolder(Context context, InFolderParams params, AbstractQueryCommand<NewMailPush, String, B> builder) {
        super(context, params, builder);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    protected Where<NewMailPush, String> buildWhere() throws SQLException {
        // Appends a "folder_id" equality to the account condition, so both must match.
        return getAccountWhere().and().eq("folder_id", getParams().folderId);
    }

    /**
     * Adds the folder id to the account held by CommandParams; the enclosing command reads the
     * private field directly.
     */
    public static class InFolderParams extends CommandParams {
        private final long folderId;

        public InFolderParams(String account, long folderId) {
            super(account);
            this.folderId = folderId;
        }
    }
}
