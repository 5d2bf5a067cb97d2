/*
 * Deletes every send-parameters row whose filter column, chosen by the subclass, equals the
 * command params. It also deletes the attachment-info and removed-attachment-index rows that point
 * at those rows. The load step first collects the matching ids, then deletes dependent rows by
 * send_params_id, then deletes the parent rows by id. It reports how many parent rows were
 * removed.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.RemovedAttachedFileIndex;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public abstract class BaseDeleteAllSendMessageParamsCmd<P> extends DatabaseCommand<P, SendMessagePersistParamsImpl, Long> {
    public BaseDeleteAllSendMessageParamsCmd(Context context, P params) {
        super(context, SendMessagePersistParamsImpl.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> load(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        Dao<AttachPersistInfo, Long> attachPersistInfosDao = getDao(AttachPersistInfo.class);
        Dao<RemovedAttachedFileIndex, Long> removedAttachedFileIndexesDao = getDao(RemovedAttachedFileIndex.class);
        List<Long> ids = new ArrayList<>();
        // Only the id column is selected, so each returned object carries nothing but its id and
        // its other fields stay unset.
        for (SendMessagePersistParamsImpl params : dao.queryBuilder().selectColumns("id").where().eq(getFilterColumn(), getParams()).query()) {
            ids.add(params.getId());
        }
        // Dependent rows go first, using the same id list as the final parent delete.
        deleteInColumn(attachPersistInfosDao, "send_params_id", ids);
        deleteInColumn(removedAttachedFileIndexesDao, "send_params_id", ids);
        return new AsyncDbHandler.CommonResponse<>(dao.deleteIds(ids));
    }

    private void deleteInColumn(Dao<?, Long> dao, String column, List<Long> arg) throws SQLException {
        DeleteBuilder<?, Long> builder = dao.deleteBuilder();
        builder.where().in(column, arg);
        builder.delete();
    }

    /**
     * Column compared with the command params to select the rows to delete.
     */
    protected abstract String getFilterColumn();
}
