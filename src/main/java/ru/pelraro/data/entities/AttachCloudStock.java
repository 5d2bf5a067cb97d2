/*
 * Maps a cloud stock file attached to a letter to its row on top of BaseCloudAttach, with its own
 * file name and the message content it belongs to. Unlike AttachCloud it always reports a
 * thumbnail.
 */
package ru.pelraro.data.entities;

import android.net.Uri;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.UnsupportedEncodingException;

/**
 * A file from the cloud stock attached to a letter; row of mails_cloud_stock_attachments.
 */
@DatabaseTable(tableName = AttachCloudStock.TABLE_NAME)
public class AttachCloudStock extends BaseCloudAttach {

    private static final long serialVersionUID = 4674608633291447L;

    public static final String TABLE_NAME = "mails_cloud_stock_attachments";

    @DatabaseField(columnName = "file_name")
    private String mName;
    /**
     * Foreign without auto refresh: a loaded row keeps only the content id.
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

    public MailMessageContent getMessageContent() {
        return mMessageContent;
    }

    public void setMessageContent(MailMessageContent value) {
        mMessageContent = value;
    }


    @Override
    public boolean hasThumbnail() {
        // Always true, so stock files are always shown with a thumbnail.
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
        // Passes this as an AttachCloudStock, so the resolveUri accepting that type is the one
        // used.
        return resolver.resolveUri(this);
    }
}
