/*
 * Persists a copy of outgoing-message parameters stamped with the current time, then stores its
 * attachment infos, money attachments and removed-attachment indexes. The response carries the
 * saved copy and the row count from saving the parameters row alone.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.RemovedAttachedFileIndex;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class InsertSendMessageParamsCmd extends DatabaseCommand<SendMessagePersistParamsImpl, SendMessagePersistParamsImpl, Long> {


    public InsertSendMessageParamsCmd(Context context, SendMessagePersistParamsImpl params) {
        super(context, SendMessagePersistParamsImpl.class, params);
    }

    @Override
    public CommonResponse<SendMessagePersistParamsImpl, Long> load(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        // The create date is set on the object returned by copy(), and that object is the one
        // saved and returned.
        SendMessagePersistParamsImpl params = getParams().copy();
        params.setCreateDate(System.currentTimeMillis());
        Dao.CreateOrUpdateStatus status = dao.createOrUpdate(params);
        // Children are saved after the parameters row; their changed counts are not included in
        // the response.
        saveAttachInfos(params.getAttachInfos());
        saveMoneyAttaches(params.getMoneyAttaches());
        saveRemovedIndexes(params.getRemovedAttachedFileIndexes());
        return new CommonResponse<>(params, status.getNumLinesChanged());
    }

    /**
     * Matches by transaction id. An existing row's generated id is copied onto the attachment, so
     * createOrUpdate updates that row instead of inserting a second one with the same transaction.
     */
    private void saveMoneyAttaches(Collection<AttachMoney> moneyAttaches) throws SQLException {
        for (AttachMoney moneyAttach : moneyAttaches) {
            Dao<AttachMoney, Object> dao = getTypedDao(AttachMoney.class);
            AttachMoney alreadyStored = dao.queryBuilder().where().eq("tr_id",
                    moneyAttach.getTransactionId()).queryForFirst();
            if (alreadyStored != null) {
                moneyAttach.setGeneratedId(alreadyStored.getGeneratedId());
            }
            dao.createOrUpdate(moneyAttach);
        }
    }

    /**
     * Plain createOrUpdate by each entity's own id, with no lookup first.
     */
    private void saveAttachInfos(Collection<AttachPersistInfo> attachInfos) throws SQLException {
        Dao<AttachPersistInfo, Object> dao = getTypedDao(AttachPersistInfo.class);
        for (AttachPersistInfo info : attachInfos) {
            dao.createOrUpdate(info);
        }
    }

    private void saveRemovedIndexes(Collection<RemovedAttachedFileIndex> removedAttachedFileIndices) throws SQLException {
        Dao<RemovedAttachedFileIndex, Object> dao = getTypedDao(RemovedAttachedFileIndex.class);
        for (RemovedAttachedFileIndex info : removedAttachedFileIndices) {
            dao.createOrUpdate(info);
        }
    }
}
