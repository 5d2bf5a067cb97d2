/*
 * Updates download statistics for one attachment row after an attach request, on the DATABASE
 * executor. load re-reads the row by its id column and generated id. When the row is gone it
 * returns a count of 0. Otherwise it reports the request's errors through AttachmentsLogger, then
 * updates the counters and returns the number of updated rows. The request command wrapped in the
 * params supplies both the attachment and the result that is checked.
 */
package ru.pelraro.logic.cmd.attachments;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.AttachCommands;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.server.AttachRequestCommand;
import ru.pelraro.data.entities.RawId;
import ru.pelraro.logic.cmd.AttachmentsLogger;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.DownloadInfo;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;

public class UpdateAttachStatus<T extends AttachInformation>
        extends DatabaseCommand<AttachRequestCommand, T, Integer> {

    public UpdateAttachStatus(Context context, Class<T> attachClass,
                              AttachRequestCommand requestCommand) {
        super(context, attachClass, requestCommand);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<T, Integer> load(Dao<T, Integer> dao) throws SQLException {
        DownloadInfo requestAttach = queryAttach(dao,
                (DownloadInfo) ((AttachRequestCommand.Params) getParams().getParams()).getAttach());
        // A row that no longer exists yields 0, and the error report is skipped.
        if (requestAttach == null) {
            return new AsyncDbHandler.CommonResponse<>(0);
        }
        new AttachmentsLogger(getParams(), requestAttach).reportErrors();
        return new AsyncDbHandler.CommonResponse<>(updateCounters(dao, requestAttach));
    }

    private DownloadInfo queryAttach(Dao<T, Integer> dao, DownloadInfo attach) throws SQLException {
        return (DownloadInfo) dao.queryBuilder().where()
                .eq(attach.getIdColumn(), ((RawId) attach).getGeneratedId())
                .queryForFirst();
    }

    private int updateCounters(Dao<T, Integer> dao, DownloadInfo attach) throws SQLException {
        // With stats counting off, nothing is written and 0 is returned.
        if (getParams().shouldCountStats()) {
            UpdateBuilder<T, Integer> builder = dao.updateBuilder();
            increment(builder, "times_requested");
            // A download counts only when the result is OK and its saved file exists on disk. So
            // one request raises either times_requested alone or both columns, in a single UPDATE.
            if (ApiStatus.statusOK(getParams().getResult()) &&
                    ((AttachCommands.SaveResult) ((CommandStatus.OK) getParams().getResult())
                            .getData()).getFile().exists()) {
                increment(builder, "times_downloaded");
            }
            // Restricts the update to the same id the row was found by, so only that attachment's
            // row is changed.
            restrictToAttach(builder.where(), attach);
            return builder.update();
        }
        return 0;
    }

    private StatementBuilder<T, ?> increment(UpdateBuilder<T, ?> builder, String field) throws SQLException {
        // Sets the column from an SQL expression, so times_requested becomes ( times_requested + 1
        // ). The database does the increment without the value being read first.
        return builder.updateColumnExpression(field, " ( " + field + " + 1 )");
    }

    private void restrictToAttach(Where<T, ?> where, DownloadInfo attach) throws SQLException {
        where.eq(attach.getIdColumn(), ((RawId) attach).getGeneratedId());
    }
}
