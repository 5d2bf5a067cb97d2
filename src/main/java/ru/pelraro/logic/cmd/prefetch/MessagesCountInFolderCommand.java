/*
 * Counts the stored messages of one account in one folder and returns the count as an int in a
 * CommonResponse. The TaggedValue holds the folder in its value and the account in its tag. The
 * query runs on the executor named DATABASE.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.TaggedValue;

public class MessagesCountInFolderCommand extends DatabaseCommand<TaggedValue, MailMessage, Integer> {

    public MessagesCountInFolderCommand(Context context, TaggedValue taggedValue) {
        super(context, MailMessage.class, taggedValue);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        QueryBuilder<MailMessage, Integer> queryBuilder = dao.queryBuilder();
        // setCountOf turns the prepared statement into a count query, which countOf needs. The
        // long count is then cast to int for the response.
        long count = dao.countOf(queryBuilder
                .setCountOf(true)
                .where()
                .eq("mFolder", getParams().getValue())
                .and()
                .eq("account", getParams().getTag())
                .prepare());
        return new AsyncDbHandler.CommonResponse<>((int) count);
    }
}
