/*
 * Writes a MailBoxFolder back to its row by id, running on the "DATABASE" executor. It returns the
 * same folder object with the number of rows updated, which is 0 when no row has that id.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class UpdateFolderCommand extends DatabaseCommand<MailBoxFolder, MailBoxFolder, Integer> {

    public UpdateFolderCommand(Context context, MailBoxFolder params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> load(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        final int update = dao.update(getParams());
        // Returning the params object gives callers back the folder they passed in, together with
        // the count.
        return new AsyncDbHandler.CommonResponse<>(getParams(), update);
    }
}
