/*
 * Maps a queued offline change to pending_sync_action through OrmLite. The row does not hold the
 * change itself: actionType and actionId point at a row in one of the sync info tables, and the
 * login ties the action to an account. Status starts as DONE and setStatus can turn it to UNDO.
 * Equality and hashing go by the database id only.
 */
package ru.pelraro.data.entities.sync;

import android.provider.BaseColumns;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * A change made offline that waits to be sent to the server, row of pending_sync_action: actionType says
 * which sync info table holds it and actionId its row there.
 */
@DatabaseTable(tableName = PendingSyncAction.TABLE_NAME)
public class PendingSyncAction implements BaseColumns, Serializable, Identifier<Integer> {

    private static final long serialVersionUID = 99169738598177900L;

    public static final String TABLE_NAME = "pending_sync_action";

    /**
     * Null until the row is inserted; equals and hashCode depend on it.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer mId;
    @DatabaseField(columnName = "action_type", dataType = DataType.ENUM_STRING)
    private SyncActionType mActionType;
    @DatabaseField(columnName = "action_id")
    private int mActionId;
    @DatabaseField(columnName = "login")
    private String mLogin;
    @DatabaseField(columnName = "urgent")
    private boolean mUrgent;
    /**
     * Defaults to DONE, so both constructors give a DONE action until setStatus changes it. It is
     * stored as the constant's name.
     */
    @DatabaseField(columnName = "status", dataType = DataType.ENUM_STRING)
    private Status mStatus = Status.DONE;

    @Override
    public Integer getId() {
        return mId;
    }

    public SyncActionType getActionType() {
        return mActionType;
    }

    public int getActionId() {
        return mActionId;
    }

    public String getLogin() {
        return mLogin;
    }

    public boolean isUrgent() {
        return mUrgent;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status value) {
        mStatus = value;
    }


    /**
     * DONE for a change the user made, which is sent; UNDO once the user took it back: such
     * actions are collected apart and only dropped (SyncHandler.createCollector2).
     */
    public enum Status {
        UNDO,
        DONE
    }

    public PendingSyncAction() {
    }

    /**
     * An action of the given type for the sync info row actionId of the account.
     */
    public PendingSyncAction(SyncActionType actionType, int actionId, String login, boolean urgent) {
        mActionType = actionType;
        mActionId = actionId;
        mLogin = login;
        mUrgent = urgent;
    }

    /**
     * Accepts null, unlike BaseSyncInfo.setId; a null id makes the action count as unsaved again
     * for equals and hashCode.
     */
    @Override
    public void setId(Integer id) {
        mId = id;
    }

    public boolean isStatusUndo() {
        return mStatus == Status.UNDO;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PendingSyncAction)) {
            return false;
        }
        PendingSyncAction that = (PendingSyncAction) o;
        // Two distinct objects are equal only when both have the same non-null id. An unsaved
        // action equals only itself, through the identity check above.
        return mId != null && mId.equals(that.mId);
    }

    @Override
    public int hashCode() {
        // An unsaved action hashes by identity and a saved one by its id, so the hash changes when
        // setId assigns an id. Keep an action out of hash sets and map keys across that call.
        return mId != null ? mId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "PendingSyncAction{id=" + mId + ", type=" + mActionType + ", actionId=" + mActionId + ", login='" + mLogin + "'}";
    }
}
