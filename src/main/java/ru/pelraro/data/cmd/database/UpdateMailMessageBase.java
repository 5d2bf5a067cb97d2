/*
 * Base for database commands that change mail messages. Subclasses supply buildCounters; load runs
 * it, then passes the resulting counters and the login to the inherited folder, account and thread
 * steps, in that order.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.MessageCounters;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.serverapi.BaseParams;

public abstract class UpdateMailMessageBase<P extends BaseParams> extends BaseThreadsAndMailsDbCmd<P, MailMessage, Integer> {

    protected UpdateMailMessageBase(Context context, P params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        // Work runs on the executor registered as "DATABASE" in the command context.
        return commandContext.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) {
        try {
            // updateFolderCounters and applyCommandToThreads both take these counters, so they
            // must be built first.
            MessageCounters result = buildCounters(dao);
            String login = getParams().getLogin();
            updateFolderCounters(result, login);
            refreshAccountCounters(login);
            applyCommandToThreads(result, login);
            return new AsyncDbHandler.CommonResponse<MailMessage, Integer>(result, getResultSink());
        } catch (SQLException e) {
            e.printStackTrace();
            return new AsyncDbHandler.CommonResponse<MailMessage, Integer>(e);
        }
    }

    protected abstract MessageCounters buildCounters(Dao<MailMessage, Integer> dao) throws SQLException;

}
