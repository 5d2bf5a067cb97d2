/*
 * Looks up the folder with the fixed id 500009 for the given login. It returns that folder with
 * count 1, or null with count 0 when the account has no such folder. The command runs on the
 * DATABASE executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class GetArchiveFolder extends DatabaseCommand<String, MailBoxFolder, Integer> {

    public GetArchiveFolder(Context context, String login) {
        super(context, MailBoxFolder.class, login);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> load(
            Dao<MailBoxFolder, Integer> boxFolderDao) throws SQLException {
        // The command's params is the login string itself, compared against the account column;
        // the id and the account must both match.
        MailBoxFolder result = boxFolderDao.queryBuilder().where()
                .eq("account", getParams()).and()
                .eq("_id", 500009L).queryForFirst();
        return new AsyncDbHandler.CommonResponse<>(result, result == null ? 0 : 1);
    }
}
