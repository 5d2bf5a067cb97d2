/*
 * Supplies the ORMLite columns and the AttachInformation answers that cloud-kept attachments have
 * in common, and each concrete subclass maps them into its own table. The download link doubles as
 * the attachment's uri, and every such attachment reports the CLOUD upload type.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.UploadType;

/**
 * The columns and accessors that the attachments kept in the cloud (AttachCloud, AttachCloudStock,
 * AttachLink) share; each subclass names its table and adds its own columns.
 */
public abstract class BaseCloudAttach implements AttachInformation {

    /**
     * Generated by the database on insert, so it is null until the row is saved; each subclass
     * table numbers its rows on its own.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "content_type")
    private String mContentType;
    @DatabaseField(columnName = "size")
    private long mSize;
    @DatabaseField(columnName = "download_link")
    private String mDownloadLink;
    @DatabaseField(columnName = "file_id")
    private String mFileId;
    @DatabaseField(columnName = "path_to_prefetch")
    private String mPrefetchPath;

    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    public void setGeneratedId(Integer value) {
        mGeneratedId = value;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String value) {
        mContentType = value;
    }

    @Override
    public long getFileSizeInBytes() {
        return mSize;
    }

    public void setSize(long value) {
        mSize = value;
    }

    public String getDownloadLink() {
        return mDownloadLink;
    }

    public void setDownloadLink(String value) {
        mDownloadLink = value;
    }

    public String getFileId() {
        return mFileId;
    }

    /**
     * Answers with the file id: for these attachments the part id and the file id are one value.
     */
    public String getPartId() {
        return mFileId;
    }

    public void setFileId(String value) {
        mFileId = value;
    }

    public String getPrefetchPath() {
        return mPrefetchPath;
    }

    public void setPrefetchPath(String value) {
        mPrefetchPath = value;
    }

    @Override
    public String getUri() {
        return mDownloadLink;
    }

    @Override
    public UploadType getUploadType() {
        return UploadType.CLOUD;
    }

    @Override
    public String toString() {
        // Calls the subclass's getFullName, so the name shown comes from whatever column that
        // subclass keeps it in.
        return getClass().getSimpleName() + "{id=" + mGeneratedId + ", name='" + getFullName() + "', size=" + mSize + '}';
    }
}
