package ru.pelraro.data.entities.sync.folders;

import android.provider.BaseColumns;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import ru.pelraro.data.cache.Copyable;
import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
import ru.pelraro.data.entities.Identifier;

/**
 * Marking all letters of a folder, waiting to be sent to the server; row of change_folder_mark_sync_info.
 */
@DatabaseTable(tableName = ChangeFolderMarkSyncInfo.TABLE_NAME)
public class ChangeFolderMarkSyncInfo implements BaseColumns, Serializable, Copyable<ChangeFolderMarkSyncInfo>, Identifier<Integer> {

    private static final long serialVersionUID = 75675017583731126L;

    public static final String TABLE_NAME = "change_folder_mark_sync_info";

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer mId;
    @DatabaseField(columnName = "login")
    private String mLogin;
    @DatabaseField(columnName = "folder_id")
    private long mFolderId;
    @DatabaseField(columnName = "local_mark_time")
    private long mLocalMarkTime;
    @DatabaseField(columnName = "operation", dataType = DataType.ENUM_STRING)
    private MarkSyncOperation mOperation;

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

    public long getLocalMarkTime() {
        return mLocalMarkTime;
    }

    public MarkSyncOperation getOperation() {
        return mOperation;
    }


    @Override
    public void setId(Integer id) {
        if (id == null) {
            throw new IllegalArgumentException("Value can't be null!");
        }
        mId = id;
    }

    public ChangeFolderMarkSyncInfo() {
    }

    public ChangeFolderMarkSyncInfo(String login, long folderId, long localMarkTime, MarkSyncOperation operation) {
        mLogin = login;
        mFolderId = folderId;
        mLocalMarkTime = localMarkTime;
        mOperation = operation;
    }

    @Override
    public ChangeFolderMarkSyncInfo copy() {
        return new ChangeFolderMarkSyncInfo(mLogin, mFolderId, mLocalMarkTime, mOperation);
    }
}
