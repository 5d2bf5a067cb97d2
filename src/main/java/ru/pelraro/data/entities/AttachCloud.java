/*
 * Maps a cloud file attached to a letter to its row on top of BaseCloudAttach, which supplies the
 * download link. It adds the file name, dispatcher url, static download link, due date and the
 * message content it belongs to. Thumbnails are never shown for it. trimForSerialization drops the
 * content link before the object travels on its own. buildUri hands the object to the resolver.
 */
package ru.pelraro.data.entities;

import android.content.Context;
import android.net.Uri;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.UnsupportedEncodingException;

/**
 * A file of the sender's cloud attached to a letter; row of mails_cloud_attachments.
 */
@DatabaseTable(tableName = AttachCloud.TABLE_NAME)
public class AttachCloud extends BaseCloudAttach {

    private static final long serialVersionUID = 30901237979907512L;

    public static final String TABLE_NAME = "mails_cloud_attachments";

    @DatabaseField(columnName = "file_name")
    private String mName;
    @DatabaseField(columnName = "dispatcher_url")
    private String mDispatcherUrl;
    @DatabaseField(columnName = "static_part_download_link")
    private String mStaticPartDownloadLink;
    @DatabaseField(columnName = "due_date")
    private String mDueDate;
    /**
     * The column is named messageContent explicitly; it is foreign without auto refresh, so only
     * the content id is loaded.
     */
    @DatabaseField(columnName = "messageContent", foreign = true)
    private MailMessageContent mMessageContent;

    @Override
    public String getFullName() {
        return mName;
    }

    public void setName(String value) {
        mName = value;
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

    public String getDueDate() {
        return mDueDate;
    }

    public void setDueDate(String value) {
        mDueDate = value;
    }

    public MailMessageContent getMessageContent() {
        return mMessageContent;
    }

    public void setMessageContent(MailMessageContent value) {
        mMessageContent = value;
    }


    public String getReferer(Context context) {
        // The context is not used; the referer is the download link inherited from
        // BaseCloudAttach.
        return getDownloadLink();
    }

    @Override
    public boolean hasThumbnail() {
        // Always false, so cloud files show no thumbnail.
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
        // Passes this as an AttachCloud, so the resolveUri accepting that type is the one used.
        return resolver.resolveUri(this);
    }
}
