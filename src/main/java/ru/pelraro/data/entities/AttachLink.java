/*
 * Keeps one cloud file link of a letter as an ORMLite row, adding the name, static file and due
 * date to the cloud columns inherited from BaseCloudAttach. updateAttachLink merges in a fresh
 * server copy and leaves the row id, the message and the prefetch path as they were.
 * trimForSerialization cuts the message reference before the link goes into a bundle. buildUri
 * hands the object to an AttachUriResolver to get its Uri.
 */
package ru.pelraro.data.entities;

import android.content.Context;
import android.net.Uri;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.UnsupportedEncodingException;

/**
 * A link to a file kept in the cloud, sent with a letter; row of mais_attachlinks, its message content is the column messageContent_id.
 */
@DatabaseTable(tableName = AttachLink.TABLE_NAME)
public class AttachLink extends BaseCloudAttach {

    private static final long serialVersionUID = 44911991491540913L;

    public static final String TABLE_NAME = "mais_attachlinks";

    @DatabaseField(columnName = "name")
    private String mName;
    @DatabaseField(columnName = "static_file")
    private String mStaticFile;
    @DatabaseField(columnName = "due_date")
    private String mDueDate;
    /**
     * Foreign column: ORMLite stores only the message content's id here, and on a read the object
     * comes back with just that id filled.
     */
    @DatabaseField(foreign = true)
    private MailMessageContent messageContent;

    @Override
    public String getFullName() {
        return mName;
    }

    public void setName(String value) {
        mName = value;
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

    public MailMessageContent getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(MailMessageContent value) {
        messageContent = value;
    }


    /**
     * Takes over what the server now says of this link; the row id and the message stay.
     */
    public void updateAttachLink(AttachLink updated) {
        mName = updated.mName;
        setContentType(updated.getContentType());
        // The server's size is read through getFileSizeInBytes and written back with setSize; both
        // use the same size column.
        setSize(updated.getFileSizeInBytes());
        setDownloadLink(updated.getDownloadLink());
        setFileId(updated.getFileId());
        mStaticFile = updated.mStaticFile;
        mDueDate = updated.mDueDate;
    }

    /**
     * The line that tells where the file is kept, for the text of a forwarded letter.
     */
    public String getReferer(Context context) {
        return getDownloadLink();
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
        // Passes itself so the resolver's AttachLink overload is chosen; an encoding failure
        // reaches the caller unchanged.
        return resolver.resolveUri(this);
    }
}
