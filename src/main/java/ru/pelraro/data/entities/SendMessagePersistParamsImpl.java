/*
 * Holds one outgoing letter as an ORMLite row: its addresses and bodies, send state and reason,
 * dates, error text and the fields of the letter it is linked to. Three eager foreign collections
 * hang off the row, and each child points back through its mSendMessagePersistParams field, which
 * is how ORMLite finds them when the row is read. createInstance gives a new letter its unique
 * generated id. saveAttachmentsEditorState turns the editor's attachments into AttachPersistInfo
 * children, and createAttachmentsEditor rebuilds an editor from those children plus the money
 * transfers for sending. copy duplicates the row and moves the children's back-pointers to the
 * duplicate.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageState;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.SendMessageData;
import ru.pelraro.logic.content.UploadType;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

/**
 * A letter kept until it is sent (or saved as a draft), row of send_message_persist_parameters; its attachments,
 * money transfers and removed file indexes point back at it.
 */
@DatabaseTable(tableName = SendMessagePersistParamsImpl.TABLE_NAME)
public class SendMessagePersistParamsImpl implements Serializable, SendMessageData {

    /**
     * Fixed so that serialized instances read back; changing it makes earlier serialized forms
     * unreadable.
     */
    private static final long serialVersionUID = 30020285658709111L;

    /**
     * Used by the table annotation above, so changing it changes which table ORMLite reads and
     * writes.
     */
    public static final String TABLE_NAME = "send_message_persist_parameters";

    /**
     * Assigned by ORMLite when the row is created; it is null before that.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Long mId;
    /**
     * Unique in the table, so two rows can't share a non-null value; createInstance fills it with
     * a random UUID, and the plain constructor leaves it null.
     */
    @DatabaseField(columnName = "generated_param_id", unique = true)
    private String mGeneratedParamId;
    @DatabaseField(columnName = "account")
    private String mLogin;
    @DatabaseField(columnName = "from")
    private String mFrom;
    @DatabaseField(columnName = "to")
    private String mTo;
    @DatabaseField(columnName = "cc")
    private String mCc;
    @DatabaseField(columnName = "bcc")
    private String mBcc;
    @DatabaseField(columnName = "subject")
    private String mSubject;
    @DatabaseField(columnName = "message_body_html")
    private String mMessageBodyHtml;
    @DatabaseField(columnName = "message_body_plain")
    private String mMessageBodyPlain;
    @DatabaseField(columnName = "bundle_message_id")
    private String mBundleMessageId;
    @DatabaseField(columnName = "sending_mode_message_id")
    private String mSendingModeMessageId;
    @DatabaseField(columnName = "has_inline_attaches")
    private boolean mHasInlineAttaches;
    /**
     * ENUM_STRING stores the constant's name, so renaming a constant leaves older rows holding a
     * name it no longer has; the same holds for the other enum columns here. A new object starts
     * as PENDING, and ORMLite sets the stored value when it reads a row.
     */
    @DatabaseField(columnName = "state", dataType = DataType.ENUM_STRING)
    private SendMessageState mState = SendMessageState.PENDING;
    @DatabaseField(columnName = "send_message_reason", dataType = DataType.ENUM_STRING)
    private SendMessageReason mSendMessageReason;
    @DatabaseField(columnName = "send_message_type", dataType = DataType.ENUM_STRING)
    private SendMessageType mSendMessageType;
    @DatabaseField(columnName = "send_date")
    private long mSendDate;
    @DatabaseField(columnName = "create_date")
    private long mCreateDate;
    @DatabaseField(columnName = "sending_error_message")
    private String mSendingErrorMessage;
    // Written by ChangeMessagePersistParamsStateCmd with the error message.
    @DatabaseField(columnName = "_id_error_status")
    private String mIdErrorStatus;
    @DatabaseField(columnName = "html_body_factory")
    private String mHtmlBodyFactory;
    @DatabaseField(columnName = "transaction_category", dataType = DataType.ENUM_STRING)
    private MailItemTransactionCategory mTransactionCategory;
    @DatabaseField(columnName = "linked_html_body")
    private String mLinkedHtmlBody;
    @DatabaseField(columnName = "linked_html_body_plain")
    private String mLinkedHtmlBodyPlain;
    @DatabaseField(columnName = "linked_cc")
    private String mLinkedCc;
    @DatabaseField(columnName = "linked_bcc")
    private String mLinkedBcc;
    @DatabaseField(columnName = "linked_date")
    private long mLinkedDate;
    /**
     * Field and column names cross here: mLinkedFrom is the linked_from_short column and
     * mLinkedFromFull is linked_from.
     */
    @DatabaseField(columnName = "linked_from_short")
    private String mLinkedFrom;
    @DatabaseField(columnName = "linked_from")
    private String mLinkedFromFull;
    @DatabaseField(columnName = "linked_subj")
    private String mLinkedSubject;
    @DatabaseField(columnName = "linked_to")
    private String mLinkedTo;
    @DatabaseField(columnName = "linked_attach_meta")
    private String mLinkedAttachMetadata;
    /**
     * Eager, so the children are loaded together with the row. The ArrayList serves only a letter
     * not yet read from the database, and a child is found only when its own
     * mSendMessagePersistParams points at this row.
     */
    @ForeignCollectionField(columnName = "attachments", eager = true, foreignFieldName = "mSendMessagePersistParams")
    private Collection<AttachPersistInfo> mAttachInfos = new ArrayList<>();
    /**
     * Follows the same loading and back-pointer rule as the attachments.
     */
    @ForeignCollectionField(columnName = "money_attaches", eager = true, foreignFieldName = "mSendMessagePersistParams")
    private Collection<AttachMoney> mMoneyAttaches = new ArrayList<>();
    /**
     * Follows the same loading and back-pointer rule; createAttachmentsEditor does not read these
     * entries.
     */
    @ForeignCollectionField(columnName = "removed_attache_indexes", eager = true, foreignFieldName = "mSendMessagePersistParams")
    private Collection<RemovedAttachedFileIndex> mRemovedAttachedFileIndexes = new ArrayList<>();

    public Long getId() {
        return mId;
    }

    public void setId(Long value) {
        mId = value;
    }

    public String getGeneratedParamId() {
        return mGeneratedParamId;
    }

    public void setGeneratedParamId(String value) {
        mGeneratedParamId = value;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String value) {
        mLogin = value;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String value) {
        mFrom = value;
    }

    public String getTo() {
        return mTo;
    }

    public void setTo(String value) {
        mTo = value;
    }

    public String getCc() {
        return mCc;
    }

    public void setCc(String value) {
        mCc = value;
    }

    public String getBcc() {
        return mBcc;
    }

    public void setBcc(String value) {
        mBcc = value;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String value) {
        mSubject = value;
    }

    public String getMessageBodyHtml() {
        return mMessageBodyHtml;
    }

    public void setMessageBodyHtml(String value) {
        mMessageBodyHtml = value;
    }

    public String getMessageBodyPlain() {
        return mMessageBodyPlain;
    }

    public void setMessageBodyPlain(String value) {
        mMessageBodyPlain = value;
    }

    public String getBundleMessageId() {
        return mBundleMessageId;
    }

    public void setBundleMessageId(String value) {
        mBundleMessageId = value;
    }

    public String getSendingModeMessageId() {
        return mSendingModeMessageId;
    }

    public void setSendingModeMessageId(String value) {
        mSendingModeMessageId = value;
    }

    /**
     * Returns the same field as isHasInlineAttaches, which is the name that SendMessageData
     * requires.
     */
    public boolean hasInlineAttaches() {
        return mHasInlineAttaches;
    }

    @Override
    public boolean isHasInlineAttaches() {
        return mHasInlineAttaches;
    }

    public void setHasInlineAttaches(boolean value) {
        mHasInlineAttaches = value;
    }

    public SendMessageState getState() {
        return mState;
    }

    public void setState(SendMessageState value) {
        mState = value;
    }

    public SendMessageReason getSendMessageReason() {
        return mSendMessageReason;
    }

    public void setSendMessageReason(SendMessageReason value) {
        mSendMessageReason = value;
    }

    public SendMessageType getSendMessageType() {
        return mSendMessageType;
    }

    public void setSendMessageType(SendMessageType value) {
        mSendMessageType = value;
    }

    public long getSendDate() {
        return mSendDate;
    }

    public void setSendDate(long value) {
        mSendDate = value;
    }

    public long getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(long value) {
        mCreateDate = value;
    }

    public String getSendingErrorMessage() {
        return mSendingErrorMessage;
    }

    public void setSendingErrorMessage(String value) {
        mSendingErrorMessage = value;
    }

    public String getHtmlBodyFactory() {
        return mHtmlBodyFactory;
    }

    public void setHtmlBodyFactory(String value) {
        mHtmlBodyFactory = value;
    }

    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    public void setTransactionCategory(MailItemTransactionCategory value) {
        mTransactionCategory = value;
    }

    public String getLinkedHtmlBody() {
        return mLinkedHtmlBody;
    }

    public void setLinkedHtmlBody(String value) {
        mLinkedHtmlBody = value;
    }

    public String getLinkedHtmlBodyPlain() {
        return mLinkedHtmlBodyPlain;
    }

    public void setLinkedHtmlBodyPlain(String value) {
        mLinkedHtmlBodyPlain = value;
    }

    public String getLinkedCc() {
        return mLinkedCc;
    }

    public void setLinkedCc(String value) {
        mLinkedCc = value;
    }

    public String getLinkedBcc() {
        return mLinkedBcc;
    }

    public void setLinkedBcc(String value) {
        mLinkedBcc = value;
    }

    public long getLinkedDate() {
        return mLinkedDate;
    }

    public void setLinkedDate(long value) {
        mLinkedDate = value;
    }

    public String getLinkedFrom() {
        return mLinkedFrom;
    }

    public void setLinkedFrom(String value) {
        mLinkedFrom = value;
    }

    public String getLinkedFromFull() {
        return mLinkedFromFull;
    }

    public void setLinkedFromFull(String value) {
        mLinkedFromFull = value;
    }

    public String getLinkedSubject() {
        return mLinkedSubject;
    }

    public void setLinkedSubject(String value) {
        mLinkedSubject = value;
    }

    public String getLinkedTo() {
        return mLinkedTo;
    }

    public void setLinkedTo(String value) {
        mLinkedTo = value;
    }

    public String getLinkedAttachMetadata() {
        return mLinkedAttachMetadata;
    }

    public void setLinkedAttachMetadata(String value) {
        mLinkedAttachMetadata = value;
    }

    /**
     * Returns the live collection; there is no setter, so saveAttachmentsEditorState is how the
     * list is replaced.
     */
    public Collection<AttachPersistInfo> getAttachInfos() {
        return mAttachInfos;
    }

    public Collection<AttachMoney> getMoneyAttaches() {
        return mMoneyAttaches;
    }

    /**
     * Takes the collection as given; its entries join this row only if each one points back at it.
     */
    public void setMoneyAttaches(Collection<AttachMoney> value) {
        mMoneyAttaches = value;
    }

    public Collection<RemovedAttachedFileIndex> getRemovedAttachedFileIndexes() {
        return mRemovedAttachedFileIndexes;
    }

    public void setRemovedAttachedFileIndexes(Collection<RemovedAttachedFileIndex> value) {
        mRemovedAttachedFileIndexes = value;
    }


    /**
     * No-argument constructor, used by ORMLite and copy; unlike createInstance it sets no
     * generated id.
     */
    public SendMessagePersistParamsImpl() {
    }

    /**
     * A copy with the same id and values; the attachment collections are new lists of the same
     * entries, which then belong to the copy.
     */
    public SendMessagePersistParamsImpl copy() {
        SendMessagePersistParamsImpl copy = new SendMessagePersistParamsImpl();
        // Keeps the same id and generated id, so the copy stands for the same row rather than a
        // new one.
        copy.mId = mId;
        copy.mGeneratedParamId = mGeneratedParamId;
        copy.mLogin = mLogin;
        copy.mFrom = mFrom;
        copy.mTo = mTo;
        copy.mCc = mCc;
        copy.mBcc = mBcc;
        copy.mSubject = mSubject;
        copy.mMessageBodyHtml = mMessageBodyHtml;
        copy.mMessageBodyPlain = mMessageBodyPlain;
        copy.mBundleMessageId = mBundleMessageId;
        copy.mSendingModeMessageId = mSendingModeMessageId;
        copy.mHasInlineAttaches = mHasInlineAttaches;
        copy.mState = mState;
        copy.mSendMessageReason = mSendMessageReason;
        copy.mSendMessageType = mSendMessageType;
        copy.mSendDate = mSendDate;
        copy.mCreateDate = mCreateDate;
        copy.mSendingErrorMessage = mSendingErrorMessage;
        // mIdErrorStatus has no accessor here, yet it is carried over with the rest.
        copy.mIdErrorStatus = mIdErrorStatus;
        copy.mHtmlBodyFactory = mHtmlBodyFactory;
        copy.mTransactionCategory = mTransactionCategory;
        copy.mLinkedHtmlBody = mLinkedHtmlBody;
        copy.mLinkedHtmlBodyPlain = mLinkedHtmlBodyPlain;
        copy.mLinkedCc = mLinkedCc;
        copy.mLinkedBcc = mLinkedBcc;
        copy.mLinkedDate = mLinkedDate;
        copy.mLinkedFrom = mLinkedFrom;
        copy.mLinkedFromFull = mLinkedFromFull;
        copy.mLinkedSubject = mLinkedSubject;
        copy.mLinkedTo = mLinkedTo;
        copy.mLinkedAttachMetadata = mLinkedAttachMetadata;
        // New lists hold the same entry objects; a collection that is null stays null.
        copy.mAttachInfos = mAttachInfos == null ? null : new ArrayList<>(mAttachInfos);
        copy.mMoneyAttaches = mMoneyAttaches == null ? null : new ArrayList<>(mMoneyAttaches);
        copy.mRemovedAttachedFileIndexes = mRemovedAttachedFileIndexes == null ? null : new ArrayList<>(mRemovedAttachedFileIndexes);
        // The entries belong to the copy, the one stored, so that they are read back with it.
        if (copy.mAttachInfos != null) {
            // Because the entries are shared, the original's entries also point at the copy once
            // this is done.
            for (AttachPersistInfo info : copy.mAttachInfos) {
                info.setSendMessagePersistParams(copy);
            }
        }
        if (copy.mMoneyAttaches != null) {
            for (AttachMoney money : copy.mMoneyAttaches) {
                money.setSendMessagePersistParams(copy);
            }
        }
        if (copy.mRemovedAttachedFileIndexes != null) {
            for (RemovedAttachedFileIndex index : copy.mRemovedAttachedFileIndexes) {
                index.setSendMessagePersistParams(copy);
            }
        }
        return copy;
    }

    /**
     * A new letter to send, with its own generated id.
     */
    public static SendMessagePersistParamsImpl createInstance() {
        SendMessagePersistParamsImpl params = new SendMessagePersistParamsImpl();
        // randomUUID gives a fresh value on each call, which keeps the unique generated_param_id
        // column from clashing.
        params.mGeneratedParamId = UUID.randomUUID().toString();
        return params;
    }

    /**
     * Keeps the attachments of the editor: the files still to upload and the ones already on the
     * server.
     */
    public void saveAttachmentsEditorState(AttachmentsEditor.State state) {
        // The editor is rebuilt from the saved state so that its new and remote attachments can be
        // read.
        AttachmentsEditor editor = new AttachmentsEditor(state);
        List<AttachPersistInfo> infos = new ArrayList<>();
        // New attachments come first. Each one is ATTACHED unless its upload type is CLOUD, in
        // which case UPLOAD_TO_CLOUD records that it must go through the cloud.
        for (MailAttacheEntry entry : editor.getNewAttachments()) {
            infos.add(new AttachPersistInfo(this, entry, entry.getUploadType() == UploadType.CLOUD
                    ? AttachPersistInfo.Category.UPLOAD_TO_CLOUD : AttachPersistInfo.Category.ATTACHED));
        }
        // Remote attachments are always ATTACHED; the elements come back as Object and are cast to
        // MailAttacheEntry.
        for (Object entry : editor.getRemoteAttachments()) {
            infos.add(new AttachPersistInfo(this, (MailAttacheEntry) entry, AttachPersistInfo.Category.ATTACHED));
        }
        // Replaces the whole list, so earlier entries are dropped from this object; money
        // transfers and removed indexes stay as they were.
        mAttachInfos = infos;
    }

    /**
     * An editor holding the kept attachments and money transfer, for the sending commands.
     */
    @Override
    public AttachmentsEditor createAttachmentsEditor() {
        // Starts empty, and removed file indexes play no part in building it.
        AttachmentsEditor editor = new AttachmentsEditor();
        if (mAttachInfos != null) {
            List<MailAttacheEntry> entries = new ArrayList<>();
            for (AttachPersistInfo info : mAttachInfos) {
                // toEntry rebuilds the entry and only the cloud category is restored on top of it,
                // so ATTACHED entries keep what toEntry gives.
                MailAttacheEntry entry = info.toEntry();
                // A file kept to go through the cloud goes there again.
                if (info.getCategory() == AttachPersistInfo.Category.UPLOAD_TO_CLOUD) {
                    entry.setUploadType(UploadType.CLOUD);
                }
                entries.add(entry);
            }
            // All files are added in one call, in their stored order.
            editor.addAttachments(entries);
        }
        if (mMoneyAttaches != null) {
            for (AttachMoney money : mMoneyAttaches) {
                // Money transfers are added one at a time, after the files.
                editor.addMoney(money);
            }
        }
        return editor;
    }

    @Override
    public String toString() {
        // Prints only the ids, state and type, so addresses and bodies stay out of the text.
        return "SendMessagePersistParamsImpl{id=" + mId + ", generatedParamId='" + mGeneratedParamId
                + "', state=" + mState + ", type=" + mSendMessageType + '}';
    }
}
