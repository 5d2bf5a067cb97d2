package ru.pelraro.data.entities;

import android.content.Context;
import android.net.Uri;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.UnsupportedEncodingException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.UploadType;

/**
 * A file of the sender's cloud attached to a letter; row of mails_cloud_attachments.
 */
@DatabaseTable(tableName = AttachCloud.TABLE_NAME)
public class AttachCloud implements AttachInformation {

    private static final long serialVersionUID = 30901237979907512L;

    public static final String TABLE_NAME = "mails_cloud_attachments";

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
    @DatabaseField(columnName = "dispatcher_url")
    private String mDispatcherUrl;
    @DatabaseField(columnName = "static_part_download_link")
    private String mStaticPartDownloadLink;
    @DatabaseField(columnName = "file_id")
    private String mFileId;
    @DatabaseField(columnName = "due_date")
    private String mDueDate;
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

    public String getDispatcherUrl() {
        return mDispatcherUrl;
    }

    public void setDispatcherUrl(String value) {
        mDispatcherUrl = value;
    }

    public String getStaticPartDownloadLink() {
        return mStaticPartDownloadLink;
    }

    public void setStaticPartDownloadLink(String value) {
        mStaticPartDownloadLink = value;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String value) {
        mFileId = value;
    }

    public String getDueDate() {
        return mDueDate;
    }

    public void setDueDate(String value) {
        mDueDate = value;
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

    public String getPartId() {
        return mFileId;
    }

    public String getReferer(Context context) {
        return mDownloadLink;
    }

    @Override
    public UploadType getUploadType() {
        return UploadType.CLOUD;
    }

    @Override
    public boolean hasThumbnail() {
        return false;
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
        return "AttachCloud{id=" + mGeneratedId + ", name='" + mName + "', size=" + mSize + '}';
    }
}
