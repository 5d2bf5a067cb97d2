/*
 * Loads every stored mailbox profile with no filter, keyed by a String id. It runs on the
 * "DATABASE" executor. GetProfileIfActionsUnsyncedCommand builds on its load.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class GetMailboxProfilesCommand extends DatabaseCommand<Void, MailboxProfile, String> {

    public GetMailboxProfilesCommand(Context context) {
        super(context, MailboxProfile.class, null);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> load(Dao<MailboxProfile, String> dao) throws SQLException {
        QueryBuilder<MailboxProfile, String> builder = dao.queryBuilder();
        // An empty query builder selects every row of the profile table.
        return new AsyncDbHandler.CommonResponse<>(builder.query());
    }
}
