/*
 * Restricts the parent's folder loading to folders whose access_type is 0 and returns only the
 * first such folder, or null when none match. The command runs on the DATABASE executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class GetAnyAccessAllowedFolderCommand extends LoadFolders {
    public GetAnyAccessAllowedFolderCommand(Context context, String login) {
        super(context, login);
    }

    /**
     * Appends the access type test with AND to the condition the parent has already built.
     */
    @Override
    protected Where<MailBoxFolder, Integer> applyFilter(Where<MailBoxFolder, Integer> where) throws SQLException {
        where = where
                .and()
                .eq("access_type", 0);
        return where;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        // Takes the executor registered under the DATABASE key from the command context.
        return commandContext.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>
    load(Dao<MailBoxFolder, Integer> boxFolderDao) throws SQLException {
        // The parent's list result is reduced to its first item. A null or empty list gives a
        // response that wraps null.
        AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> result = super.load(boxFolderDao);
        return new AsyncDbHandler.CommonResponse<>(result.getList() != null && result.getList().size() > 0 ? result.getList().get(0) : null);
    }
}
