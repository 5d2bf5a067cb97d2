/*
 * Deletes one send-parameters row, chosen by its row id, after clearing what refers to it.
 * Attachment-info and removed-attachment-index rows with that send_params_id are deleted. Money
 * attachments keep their rows and only lose the link. The response carries the count from deleting
 * the parent row, which is zero when no row has that id.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.RemovedAttachedFileIndex;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class DeleteSendMessageParamsCmd extends DatabaseCommand<Long, SendMessagePersistParamsImpl, Long> {
    public DeleteSendMessageParamsCmd(Context context, Long rowId) {
        super(context, SendMessagePersistParamsImpl.class, rowId);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> load(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        // Dependent rows are handled before the parent delete; any step that throws SQLException
        // stops the steps after it.
        deleteAttachPersistInfo();
        deleteRemovedAttachIndexes();
        clearAttachMoneyLinks();
        int res = dao.deleteById(getParams());
        return new AsyncDbHandler.CommonResponse<>(res);
    }

    /**
     * Sets send_mail_persist_params to null on every money attachment that points at this row,
     * rather than deleting those attachments.
     */
    private void clearAttachMoneyLinks() throws SQLException {
        Dao<AttachMoney, ?> attachDao = getDao(AttachMoney.class);
        UpdateBuilder<AttachMoney, ?> builder = attachDao.updateBuilder();
        builder.where().eq("send_mail_persist_params", getParams());
        builder.updateColumnValue("send_mail_persist_params", null);
        builder.update();
    }

    private void deleteAttachPersistInfo() throws SQLException {
        Dao<AttachPersistInfo, Long> attachPersistInfosDao = getDao(AttachPersistInfo.class);
        DeleteBuilder<AttachPersistInfo, Long> builder = attachPersistInfosDao.deleteBuilder();
        builder.where().eq("send_params_id", getParams());
        builder.delete();
    }

    private void deleteRemovedAttachIndexes() throws SQLException {
        Dao<RemovedAttachedFileIndex, Long> removedAttachedFileIndexesDao = getDao(RemovedAttachedFileIndex.class);
        DeleteBuilder<RemovedAttachedFileIndex, Long> removedAttachIndexesForMessageHeader = removedAttachedFileIndexesDao.deleteBuilder();
        removedAttachIndexesForMessageHeader.where().eq("send_params_id", getParams());
        removedAttachIndexesForMessageHeader.delete();
    }
}
