/*
 * Maps one letter attachment to its row and passes it between Android components as a Parcelable.
 * Each row has a generated integer key and also the part id, which is kept in the _id column and
 * also exposed as getId. getUri prefers a prefetched local file over the download link.
 * trimForSerialization should run before parcelling, because the parcel carries the whole object,
 * the message content included. The static helpers add up and format attachment sizes.
 */
package ru.pelraro.data.entities;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Formatter;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.UploadType;

/**
 * An attachment of a letter, row of mails_attachments; its message content is the column mMessageContent_id.
 */
@DatabaseTable(tableName = Attach.TABLE_NAME)
public class Attach implements AttachInformation, Parcelable {

    private static final long serialVersionUID = 40705826597889854L;

    public static final String TABLE_NAME = "mails_attachments";

    /**
     * The database key, filled by ORMLite when the row is created; it is separate from the part id
     * used by getId.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer mGeneratedId;
    /**
     * The part id of the letter, not the row key; getPartId and getId both read it, and setPartId
     * and setId both write it.
     */
    @DatabaseField(columnName = "_id")
    private String mPartId;
    @DatabaseField(columnName = "account")
    private String mAccountName;
    @DatabaseField(columnName = "name")
    private String mName;
    @DatabaseField(columnName = "content_type")
    private String mContentType;
    @DatabaseField(columnName = "body_length")
    private long mSize;
    @DatabaseField(columnName = "download_link")
    private String mDownloadLink;
    @DatabaseField(columnName = "file_id")
    private String mFileId;
    @DatabaseField(columnName = "cid")
    private String mCid;
    /**
     * Stored by name; a new attachment counts as ATTACHMENT unless set to INLINE.
     */
    @DatabaseField(columnName = "disposition", dataType = DataType.ENUM_STRING)
    private Disposition mDisposition = Disposition.ATTACHMENT;
    @DatabaseField(columnName = "show_thumbnails")
    private boolean mShowThumbnails;
    @DatabaseField(columnName = "thumbnail_html")
    private String mThumbnailHtml;
    @DatabaseField(columnName = "path_to_prefetch")
    private String mPrefetchPath;
    /**
     * Without a columnName, ORMLite names the column after the field with "_id" added, and keeps
     * only the content id until it is refreshed.
     */
    @DatabaseField(foreign = true)
    private MailMessageContent mMessageContent;

    public Attach() {
    }

    /**
     * An attachment known by its part id and content id, such as an inline image of the body.
     */
    public Attach(String partId, String cid) {
        mPartId = partId;
        mCid = cid;
    }

    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    public void setGeneratedId(Integer value) {
        mGeneratedId = value;
    }

    public String getPartId() {
        return mPartId;
    }

    /**
     * Same value as getPartId.
     */
    public String getId() {
        return mPartId;
    }

    public void setPartId(String value) {
        mPartId = value;
    }

    public void setId(String value) {
        mPartId = value;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String value) {
        mAccountName = value;
    }

    @Override
    public String getFullName() {
        return mName;
    }

    public void setAttachName(String value) {
        mName = value;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    public void setAttachContentType(String value) {
        mContentType = value;
    }

    @Override
    public long getFileSizeInBytes() {
        return mSize;
    }

    public void setAttachBodyLength(long value) {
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

    public String getCid() {
        return mCid;
    }

    public void setCid(String value) {
        mCid = value;
    }

    public Disposition getDisposition() {
        return mDisposition;
    }

    public void setDisposition(Disposition value) {
        mDisposition = value;
    }

    public boolean needShowThumbnail() {
        return mShowThumbnails;
    }

    public void setShowThumbnails(boolean value) {
        mShowThumbnails = value;
    }

    public String getThumbnailHtml() {
        return mThumbnailHtml;
    }

    public void setThumbnailHtml(String value) {
        mThumbnailHtml = value;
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


    public enum Disposition {
        ATTACHMENT,
        INLINE
    }

    /**
     * The file behind this attachment: the prefetched copy when there is one, else the download
     * link.
     */
    @Override
    public String getUri() {
        return mPrefetchPath != null ? Uri.fromFile(new File(mPrefetchPath)).toString() : mDownloadLink;
    }

    public static long calcTotalAttachesSize(Collection<? extends AttachInformation> attaches) {
        // Sums the byte sizes of any attachment kind; an empty collection gives 0, and sizes 1000
        // and 2500 give 3500.
        long total = 0;
        for (AttachInformation attach : attaches) {
            total += attach.getFileSizeInBytes();
        }
        return total;
    }

    public static String getFormattedSize(long size, Context context) {
        // The Android formatter gives a short size string that follows the context's locale.
        return Formatter.formatShortFileSize(context, size);
    }

    @Override
    public UploadType getUploadType() {
        return UploadType.DEFAULT;
    }

    @Override
    public boolean hasThumbnail() {
        // Reads the same flag as needShowThumbnail.
        return mShowThumbnails;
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
        // The call passes this as an Attach, so the resolveUri that accepts Attach is the one
        // used.
        return resolver.resolveUri(this);
    }

    @Override
    public String toString() {
        return "Attach{id=" + mGeneratedId + ", name='" + mName + "', size=" + mSize + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object is written as one serialized value, so any field Java serialization
        // writes goes into the parcel, including the message content unless it was trimmed first.
        dest.writeSerializable(this);
    }

    public static final Creator<Attach> CREATOR = new Creator<Attach>() {
        @Override
        public Attach createFromParcel(Parcel source) {
            // Reads that one value back and casts it, so the parcel must have been written by
            // writeToParcel above.
            return (Attach) source.readSerializable();
        }

        @Override
        public Attach[] newArray(int size) {
            return new Attach[size];
        }
    };
}
