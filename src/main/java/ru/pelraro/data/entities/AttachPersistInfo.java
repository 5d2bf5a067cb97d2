/*
 * Saves one attachment of an unsent letter as an ORMLite row, so the draft's file list can be
 * rebuilt later. The entry constructor copies a MailAttacheEntry's values into the columns
 * together with its Category. toEntry turns the row back into an entry through the stored source
 * type. Only the id, the send parameters and the uri have setters; the other columns are written
 * by that constructor or by ORMLite when it loads a row.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryLocalFile;

/**
 * One attachment of a letter waiting to be sent, row of attach_persist_info; send_params_id names the letter.
 */
@DatabaseTable(tableName = AttachPersistInfo.TABLE_NAME)
public class AttachPersistInfo implements Serializable {

    private static final long serialVersionUID = 90874766950204615L;

    public static final String TABLE_NAME = "attach_persist_info";

    @DatabaseField(columnName = "_id", generatedId = true)
    private Long mId;
    @DatabaseField(columnName = "send_params_id", foreign = true)
    private SendMessagePersistParamsImpl mSendMessagePersistParams;
    @DatabaseField(columnName = "uri")
    private String mUri;
    @DatabaseField(columnName = "file_path")
    private String mFilePath;
    @DatabaseField(columnName = "full_name")
    private String mFullName;
    @DatabaseField(columnName = "size")
    private long mSize;
    @DatabaseField(columnName = "part_id")
    private String mPartId;
    @DatabaseField(columnName = "file_id")
    private String mFileId;
    @DatabaseField(columnName = "cid")
    private String mCid;
    @DatabaseField(columnName = "scaled_size")
    private long mScaledSize;
    @DatabaseField(columnName = "scale_factor")
    private int mScaleFactor;
    /**
     * Both enum columns are stored by constant name, so renaming a SourceType or Category constant
     * breaks rows already saved.
     */
    @DatabaseField(columnName = "source_type", dataType = DataType.ENUM_STRING)
    private MailAttacheEntry.SourceType mSourceType;
    @DatabaseField(columnName = "category", dataType = DataType.ENUM_STRING)
    private Category mCategory;

    public Long getId() {
        return mId;
    }

    public void setId(Long value) {
        mId = value;
    }

    public SendMessagePersistParamsImpl getSendMessagePersistParams() {
        return mSendMessagePersistParams;
    }

    public void setSendMessagePersistParams(SendMessagePersistParamsImpl value) {
        mSendMessagePersistParams = value;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String value) {
        mUri = value;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getFullName() {
        return mFullName;
    }

    public long getSize() {
        return mSize;
    }

    public String getPartId() {
        return mPartId;
    }

    public String getFileId() {
        return mFileId;
    }

    public String getCid() {
        return mCid;
    }

    public long getScaledSize() {
        return mScaledSize;
    }

    public int getScaleFactor() {
        return mScaleFactor;
    }

    public MailAttacheEntry.SourceType getSourceType() {
        return mSourceType;
    }

    public Category getCategory() {
        return mCategory;
    }


    /**
     * What the draft does with the file: keeps it attached, uploads it to the cloud first, or has
     * dropped it.
     */
    public enum Category {
        ATTACHED,
        UPLOAD_TO_CLOUD,
        REMOVED
    }

    /**
     * ORMLite needs this no-argument constructor to build objects from rows; it leaves every
     * column at its default.
     */
    public AttachPersistInfo() {
    }

    /**
     * The letter's send parameters become the foreign key; the entry itself is not kept, only the
     * values read from it.
     */
    public AttachPersistInfo(SendMessagePersistParamsImpl params, MailAttacheEntry entry, Category category) {
        mSendMessagePersistParams = params;
        mUri = entry.getUri();
        mFilePath = entry.getFilePath();
        mFullName = entry.getFullName();
        mSize = entry.getSize();
        mPartId = entry.getPartId();
        mFileId = entry.getFileId();
        mScaledSize = entry.getScaledSize();
        mScaleFactor = entry.getScaleFactor();
        mSourceType = entry.getSourceType();
        mCategory = category;
        // Only local-file entries carry a content id; for any other entry cid stays null.
        if (entry instanceof MailAttacheEntryLocalFile) {
            mCid = ((MailAttacheEntryLocalFile) entry).getCid();
        }
    }

    /**
     * The attachment entry this row was saved from.
     */
    public MailAttacheEntry toEntry() {
        // The source type saved at construction chooses what kind of entry is rebuilt, so the row
        // must have a source type before this is called.
        return mSourceType.createEntry(this);
    }
}
