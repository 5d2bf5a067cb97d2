package ru.pelraro.data.entities.sync.folders;

import android.provider.BaseColumns;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import ru.pelraro.data.cache.Copyable;
import ru.pelraro.data.entities.Identifier;

/**
 * Moving all letters of a folder to another, waiting to be sent to the server; row of change_folder_move_sync_info.
 */
@DatabaseTable(tableName = ChangeFolderMoveSyncInfo.TABLE_NAME)
public class ChangeFolderMoveSyncInfo implements BaseColumns, Serializable, Copyable<ChangeFolderMoveSyncInfo>, Identifier<Integer> {

    private static final long serialVersionUID = 82671421309153702L;

    public static final String TABLE_NAME = "change_folder_move_sync_info";

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer mId;
    @DatabaseField(columnName = "login")
    private String mLogin;
    @DatabaseField(columnName = "folder_id")
    private long mFolderId;
    @DatabaseField(columnName = "folder_destination_id")
    private long mFolderDestinationId;
    @DatabaseField(columnName = "local_move_time")
    private long mLocalMoveTime;

    @Override
    public Integer getId() {
        return mId;
    }

    public String getLogin() {
        return mLogin;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public long getFolderDestinationId() {
        return mFolderDestinationId;
    }

    public long getLocalMoveTime() {
        return mLocalMoveTime;
    }


    @Override
    public void setId(Integer id) {
        if (id == null) {
            throw new IllegalArgumentException("Value can't be null!");
        }
        mId = id;
    }

    public ChangeFolderMoveSyncInfo() {
    }

    public ChangeFolderMoveSyncInfo(String login, long folderId, long folderDestinationId, long localMoveTime) {
        mLogin = login;
        mFolderId = folderId;
        mFolderDestinationId = folderDestinationId;
        mLocalMoveTime = localMoveTime;
    }

    @Override
    public ChangeFolderMoveSyncInfo copy() {
        return new ChangeFolderMoveSyncInfo(mLogin, mFolderId, mFolderDestinationId, mLocalMoveTime);
    }
}
