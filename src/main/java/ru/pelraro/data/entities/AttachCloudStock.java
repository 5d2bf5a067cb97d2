package ru.pelraro.data.entities;

import android.net.Uri;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.UnsupportedEncodingException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.UploadType;

/**
 * A file from the cloud stock attached to a letter; row of mails_cloud_stock_attachments.
 */
@DatabaseTable(tableName = AttachCloudStock.TABLE_NAME)
public class AttachCloudStock implements AttachInformation {

    private static final long serialVersionUID = 4674608633291447L;

    public static final String TABLE_NAME = "mails_cloud_stock_attachments";

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "file_name")
    private String mName;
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
    @DatabaseField(columnName = "messageContent", foreign = true)
    private MailMessageContent mMessageContent;

    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    public void setGeneratedId(Integer value) {
        mGeneratedId = value;
    }

    @Override
    public String getFullName() {
        return mName;
    }

    public void setName(String value) {
        mName = value;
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

    public MailMessageContent getMessageContent() {
        return mMessageContent;
    }

    public void setMessageContent(MailMessageContent value) {
        mMessageContent = value;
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
    public boolean hasThumbnail() {
        return true;
    }

    /**
     * Drops the link to the message content, so the attachment alone travels in a bundle.
     */
    @Override
    public void trimForSerialization() {
        mMessageContent = null;
    }

    @Override
    public Uri buildUri(AttachUriResolver resolver) throws UnsupportedEncodingException {
        return resolver.resolveUri(this);
    }

    @Override
    public String toString() {
        return "AttachCloudStock{id=" + mGeneratedId + ", name='" + mName + "', size=" + mSize + '}';
    }
}
