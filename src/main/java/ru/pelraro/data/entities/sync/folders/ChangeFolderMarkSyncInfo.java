/*
 * Maps a pending mark of a whole folder to its table through OrmLite. It stores the folder id, the
 * local time of the mark and which MarkSyncOperation was applied, with the login and id from
 * BaseSyncInfo.
 */
package ru.pelraro.data.entities.sync.folders;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import ru.pelraro.data.cache.Copyable;
import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
import ru.pelraro.data.entities.sync.BaseSyncInfo;

/**
 * Marking all letters of a folder, waiting to be sent to the server; row of change_folder_mark_sync_info.
 */
@DatabaseTable(tableName = ChangeFolderMarkSyncInfo.TABLE_NAME)
public class ChangeFolderMarkSyncInfo extends BaseSyncInfo implements Copyable<ChangeFolderMarkSyncInfo> {

    private static final long serialVersionUID = 75675017583731126L;

    public static final String TABLE_NAME = "change_folder_mark_sync_info";

    @DatabaseField(columnName = "folder_id")
    private long mFolderId;
    @DatabaseField(columnName = "local_mark_time")
    private long mLocalMarkTime;
    /**
     * Stored as the constant's name, so renaming a MarkSyncOperation constant changes what the
     * saved rows must hold to be read back.
     */
    @DatabaseField(columnName = "operation", dataType = DataType.ENUM_STRING)
    private MarkSyncOperation mOperation;

    public long getFolderId() {
        return mFolderId;
    }

    public long getLocalMarkTime() {
        return mLocalMarkTime;
    }

    public MarkSyncOperation getOperation() {
        return mOperation;
    }


    public ChangeFolderMarkSyncInfo() {
    }

    public ChangeFolderMarkSyncInfo(String login, long folderId, long localMarkTime, MarkSyncOperation operation) {
        super(login);
        mFolderId = folderId;
        mLocalMarkTime = localMarkTime;
        mOperation = operation;
    }

    @Override
    public ChangeFolderMarkSyncInfo copy() {
        // The copy has no id. getId returns null until one is set, because the constructor fills
        // only the login and the three fields.
        return new ChangeFolderMarkSyncInfo(getLogin(), mFolderId, mLocalMarkTime, mOperation);
    }
}
