/*
 * Maps a pending move of a whole folder's letters to its table through OrmLite. It stores the
 * source folder id, the destination folder id and the local time of the move, with the login and
 * id from BaseSyncInfo. copy gives a new object with the same values.
 */
package ru.pelraro.data.entities.sync.folders;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import ru.pelraro.data.cache.Copyable;
import ru.pelraro.data.entities.sync.BaseSyncInfo;

/**
 * Moving all letters of a folder to another, waiting to be sent to the server; row of change_folder_move_sync_info.
 */
@DatabaseTable(tableName = ChangeFolderMoveSyncInfo.TABLE_NAME)
public class ChangeFolderMoveSyncInfo extends BaseSyncInfo implements Copyable<ChangeFolderMoveSyncInfo> {

    private static final long serialVersionUID = 82671421309153702L;

    public static final String TABLE_NAME = "change_folder_move_sync_info";

    @DatabaseField(columnName = "folder_id")
    private long mFolderId;
    @DatabaseField(columnName = "folder_destination_id")
    private long mFolderDestinationId;
    @DatabaseField(columnName = "local_move_time")
    private long mLocalMoveTime;

    public long getFolderId() {
        return mFolderId;
    }

    public long getFolderDestinationId() {
        return mFolderDestinationId;
    }

    public long getLocalMoveTime() {
        return mLocalMoveTime;
    }


    public ChangeFolderMoveSyncInfo() {
    }

    /**
     * The folder ids come in source-then-destination order; swapping them would record the
     * opposite move.
     */
    public ChangeFolderMoveSyncInfo(String login, long folderId, long folderDestinationId, long localMoveTime) {
        super(login);
        mFolderId = folderId;
        mFolderDestinationId = folderDestinationId;
        mLocalMoveTime = localMoveTime;
    }

    @Override
    public ChangeFolderMoveSyncInfo copy() {
        // Leaves the id null, because the constructor sets only the login and the three fields.
        return new ChangeFolderMoveSyncInfo(getLogin(), mFolderId, mFolderDestinationId, mLocalMoveTime);
    }
}
