package ru.pelraro.data.entities;

import android.content.Context;
import android.net.Uri;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.UnsupportedEncodingException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.UploadType;

/**
 * A link to a file kept in the cloud, sent with a letter; row of mais_attachlinks, its message content is the column messageContent_id.
 */
@DatabaseTable(tableName = AttachLink.TABLE_NAME)
public class AttachLink implements AttachInformation {

    private static final long serialVersionUID = 44911991491540913L;

    public static final String TABLE_NAME = "mais_attachlinks";

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "name")
    private String mName;
    @DatabaseField(columnName = "content_type")
    private String mContentType;
    @DatabaseField(columnName = "size")
    private long mSize;
    @DatabaseField(columnName = "download_link")
    private String mDownloadLink;
    @DatabaseField(columnName = "file_id")
    private String mFileId;
    @DatabaseField(columnName = "static_file")
    private String mStaticFile;
    @DatabaseField(columnName = "due_date")
    private String mDueDate;
    @DatabaseField(columnName = "path_to_prefetch")
    private String mPrefetchPath;
    @DatabaseField(foreign = true)
    private MailMessageContent messageContent;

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

    public void setFileId(String value) {
        mFileId = value;
    }

    public String getStaticFile() {
        return mStaticFile;
    }

    public void setStaticFile(String value) {
        mStaticFile = value;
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
        return messageContent;
    }

    public void setMessageContent(MailMessageContent value) {
        messageContent = value;
    }


    @Override
    public String getUri() {
        return mDownloadLink;
    }

    public String getPartId() {
        return mFileId;
    }

    /**
     * Takes over what the server now says of this link; the row id and the message stay.
     */
    public void updateAttachLink(AttachLink updated) {
        mName = updated.mName;
        mContentType = updated.mContentType;
        mSize = updated.mSize;
        mDownloadLink = updated.mDownloadLink;
        mFileId = updated.mFileId;
        mStaticFile = updated.mStaticFile;
        mDueDate = updated.mDueDate;
    }

    /**
     * The line that tells where the file is kept, for the text of a forwarded letter.
     */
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
        messageContent = null;
    }

    @Override
    public Uri buildUri(AttachUriResolver resolver) throws UnsupportedEncodingException {
        return resolver.resolveUri(this);
    }

    @Override
    public String toString() {
        return "AttachLink{id=" + mGeneratedId + ", name='" + mName + "', size=" + mSize + '}';
    }
}
