/*
 * Holds one fetched letter as an ORMLite row: sender and recipient headers, subject, the several
 * body forms, flags, thread neighbours and five eagerly loaded child collections of attachments,
 * each child table naming this row in the field given by foreignFieldName. Besides plain getters
 * and setters, a few methods derive values from the stored strings. Recipient counting parses To
 * and Cc, and reply-all is offered when either reply-all header is non-empty. Attachment lists are
 * handed out as fresh copies. Identity follows the table's unique pair, so equals and hashCode
 * look only at the server id and the account, never at the generated row id.
 */
package ru.pelraro.data.entities;

import android.text.TextUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import ru.pelraro.logic.content.MetaMailRuBill;
import ru.pelraro.ui.fragments.mailbox.newmail.MessageData;
import ru.pelraro.utils.address.AddressParser;

/**
 * The body and full headers of one letter, row of mail_message_content; (account, _id) is unique.
 * Its attachments of each kind point back at it.
 */
@DatabaseTable(tableName = MailMessageContent.TABLE_NAME)
public class MailMessageContent implements Serializable, MessageData {

    /**
     * Kept fixed so Java serialization still reads objects written earlier; changing it makes
     * those stored bytes unreadable.
     */
    private static final long serialVersionUID = 96213200793187328L;

    public static final String TABLE_NAME = "mail_message_content";

    /**
     * Row key that ORMLite fills on insert; it stays null on an object built in code until it is
     * saved, and it plays no part in equals or hashCode.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer mGeneratedId;
    /**
     * Server id of the letter; with mAccount it forms the uniqueCombo, so the same id may appear
     * once per account.
     */
    @DatabaseField(columnName = "_id", uniqueCombo = true)
    private String mId;
    @DatabaseField(columnName = "account", uniqueCombo = true)
    private String mAccount;
    @DatabaseField(columnName = "from")
    private String mFrom;
    @DatabaseField(columnName = "from_full")
    private String mFromFull;
    @DatabaseField(columnName = "to")
    private String mTo;
    @DatabaseField(columnName = "copy")
    private String mCc;
    /**
     * The only address field that starts empty rather than null, so getBcc on an object built in
     * code returns an empty string until something sets it.
     */
    @DatabaseField(columnName = "blind_copy")
    private String mBcc = "";
    @DatabaseField(columnName = "reply_to")
    private String mReplyTo;
    /**
     * Together with mReplyAllCC, the addresses a reply-all would use; canReplyAll reads only these
     * two fields.
     */
    @DatabaseField(columnName = "reply_all_to")
    private String mReplyAllTo;
    @DatabaseField(columnName = "reply_all_cc")
    private String mReplyAllCC;
    @DatabaseField(columnName = "subject")
    private String mSubject;
    @DatabaseField(columnName = "body_html")
    private String mBodyHTML;
    @DatabaseField(columnName = "body_plain")
    private String mBodyPlain;
    @DatabaseField(columnName = "formatted_html_body")
    private String mFormattedBodyHtml;
    @DatabaseField(columnName = "amp_body")
    private String mAmpBody;
    @DatabaseField(columnName = "calendar_html_thumbnail")
    private String mCalendarHtmlThumbnail;
    @DatabaseField(columnName = "full_date")
    private long mFullDate;
    @DatabaseField(columnName = "is_read")
    private boolean mRead;
    @DatabaseField(columnName = "is_flagged")
    private boolean mFlagged;
    @DatabaseField(columnName = "is_replied")
    private boolean mReplied;
    @DatabaseField(columnName = "is_forwarded")
    private boolean mForwarded;
    @DatabaseField(columnName = "is_newsletter")
    private boolean mNewsletter;
    @DatabaseField(columnName = "has_images")
    private boolean mHasImages;
    @DatabaseField(columnName = "has_inline_attaches")
    private boolean mHasInlineAttaches;
    /**
     * Counts the plain attachments only: setAttachments keeps it equal to that collection's size,
     * while the link, cloud, stock and money collections never change it.
     */
    @DatabaseField(columnName = "attach_count")
    private int mAttachCount;
    @DatabaseField(columnName = "attach_link_group_id")
    private String mAttachLinkGroupId;
    @DatabaseField(columnName = "attach_link_due_date")
    private String mAttachLinkDueDate;
    @DatabaseField(columnName = "next_message_id")
    private String mNextMessageId;
    @DatabaseField(columnName = "prev_message_id")
    private String mPrevMessageId;
    @DatabaseField(columnName = "contact_meta")
    private String mContactMeta;
    @DatabaseField(columnName = "categories_meta")
    private String mRawCategoriesMeta;
    @DatabaseField(columnName = "trusted_url_name")
    private String mTrustedUrlName;
    // The bill of the letter's pay-from-letter plate, as the message request reads it.
    @DatabaseField(columnName = "bill_meta", dataType = DataType.SERIALIZABLE)
    private MetaMailRuBill mMailRuBillMeta;
    @DatabaseField(columnName = "smart_reply")
    private boolean mSmartReply;
    @DatabaseField(columnName = "smart_reply_stage")
    private boolean mSmartReplyStage;
    /**
     * Stored by constant name (ENUM_STRING), so renaming PASS, FAIL or NONE leaves old rows whose
     * text no longer matches a constant, while reordering them does not matter.
     */
    @DatabaseField(columnName = "dkim", dataType = DataType.ENUM_STRING)
    private Dkim mDkim;
    /**
     * Eager collections are read together with this row whenever ORMLite loads it; the ArrayList
     * initializers only serve objects built in code, which would otherwise hold null here.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "mMessageContent")
    private Collection<Attach> mAttachments = new ArrayList<>();
    /**
     * Unlike the other four kinds, the link kind names this row in a field called messageContent,
     * hence the different foreignFieldName.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "messageContent")
    private Collection<AttachLink> mAttachLinks = new ArrayList<>();
    @ForeignCollectionField(eager = true, foreignFieldName = "mMessageContent")
    private Collection<AttachCloud> mAttachmentsCloud = new ArrayList<>();
    @ForeignCollectionField(eager = true, foreignFieldName = "mMessageContent")
    private Collection<AttachCloudStock> mAttachmentsCloudStock = new ArrayList<>();
    @ForeignCollectionField(eager = true, foreignFieldName = "mMessageContent")
    private Collection<AttachMoney> mAttachMoney = new ArrayList<>();

    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    /**
     * Returns the same generated key as getGeneratedId.
     */
    public Integer getRowId() {
        return mGeneratedId;
    }

    public void setGeneratedId(Integer value) {
        mGeneratedId = value;
    }

    @Override
    public String getId() {
        return mId;
    }

    /**
     * Returns the same server id as getId.
     */
    public String getMailMessageId() {
        return mId;
    }

    public void setMailMessageId(String value) {
        mId = value;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String value) {
        mAccount = value;
    }

    @Override
    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String value) {
        mFrom = value;
    }

    @Override
    public String getFromFull() {
        return mFromFull;
    }

    public void setFromFull(String value) {
        mFromFull = value;
    }

    @Override
    public String getTo() {
        return mTo;
    }

    public void setTo(String value) {
        mTo = value;
    }

    @Override
    public String getCC() {
        return mCc;
    }

    public void setCc(String value) {
        mCc = value;
    }

    @Override
    public String getBcc() {
        return mBcc;
    }

    public void setBcc(String value) {
        mBcc = value;
    }

    public String getReplyTo() {
        return mReplyTo;
    }

    public void setReplyTo(String value) {
        mReplyTo = value;
    }

    public String getReplyAllTo() {
        return mReplyAllTo;
    }

    public void setReplyAllTo(String value) {
        mReplyAllTo = value;
    }

    public String getReplyAllCC() {
        return mReplyAllCC;
    }

    public void setReplyAllCC(String value) {
        mReplyAllCC = value;
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String value) {
        mSubject = value;
    }

    @Override
    public String getBodyHTML() {
        return mBodyHTML;
    }

    public void setBodyHTML(String value) {
        mBodyHTML = value;
    }

    @Override
    public String getBodyPlain() {
        return mBodyPlain;
    }

    public void setBodyPlain(String value) {
        mBodyPlain = value;
    }

    public String getFormattedBodyHtml() {
        return mFormattedBodyHtml;
    }

    public void setFormattedBody(String value) {
        mFormattedBodyHtml = value;
    }

    public String getAmpBody() {
        return mAmpBody;
    }

    public void setAmpBody(String value) {
        mAmpBody = value;
    }

    public String getCalendarHtmlThumbnail() {
        return mCalendarHtmlThumbnail;
    }

    public void setCalendarHtmlThumbnail(String value) {
        mCalendarHtmlThumbnail = value;
    }

    @Override
    public long getFullDate() {
        return mFullDate;
    }

    public void setFullDate(long value) {
        mFullDate = value;
    }

    public boolean isRead() {
        return mRead;
    }

    public void setIsRead(boolean value) {
        mRead = value;
    }

    public boolean isFlagged() {
        return mFlagged;
    }

    public void setIsFlagged(boolean value) {
        mFlagged = value;
    }

    public boolean isReplied() {
        return mReplied;
    }

    public void setIsReplied(boolean value) {
        mReplied = value;
    }

    public boolean isForwarded() {
        return mForwarded;
    }

    public void setIsForwarded(boolean value) {
        mForwarded = value;
    }

    public boolean isNewsletter() {
        return mNewsletter;
    }

    public void setNewsletter(boolean value) {
        mNewsletter = value;
    }

    public boolean hasImages() {
        return mHasImages;
    }

    public void setHasImages(boolean value) {
        mHasImages = value;
    }

    @Override
    public boolean hasInlineAttaches() {
        return mHasInlineAttaches;
    }

    public void setHasInlineAttaches(boolean value) {
        mHasInlineAttaches = value;
    }

    public int getAttachCount() {
        return mAttachCount;
    }

    public void setAttachCount(int value) {
        mAttachCount = value;
    }

    public String getAttachLinkGroupId() {
        return mAttachLinkGroupId;
    }

    public void setAttachLinkGroupId(String value) {
        mAttachLinkGroupId = value;
    }

    public String getAttachLinkDueDate() {
        return mAttachLinkDueDate;
    }

    public void setAttachLinkDueDate(String value) {
        mAttachLinkDueDate = value;
    }

    public String getNextMessageId() {
        return mNextMessageId;
    }

    public void setNextMessageId(String value) {
        mNextMessageId = value;
    }

    public String getPrevMessageId() {
        return mPrevMessageId;
    }

    public void setPrevMessageId(String value) {
        mPrevMessageId = value;
    }

    public String getContactMeta() {
        return mContactMeta;
    }

    public void setContactMeta(String value) {
        mContactMeta = value;
    }

    public String getRawCategoriesMeta() {
        return mRawCategoriesMeta;
    }

    public void setRawCategoriesMeta(String value) {
        mRawCategoriesMeta = value;
    }

    public MetaMailRuBill getMailRuBillMeta() {
        return mMailRuBillMeta;
    }

    public void setMailRuBillMeta(MetaMailRuBill value) {
        mMailRuBillMeta = value;
    }

    public String getTrustedUrlName() {
        return mTrustedUrlName;
    }

    public void setTrustedUrlName(String value) {
        mTrustedUrlName = value;
    }

    public boolean isSmartReply() {
        return mSmartReply;
    }

    public void setSmartReply(boolean value) {
        mSmartReply = value;
    }

    public boolean isSmartReplyStage() {
        return mSmartReplyStage;
    }

    public void setSmartReplyStage(boolean value) {
        mSmartReplyStage = value;
    }

    public Dkim getDkim() {
        return mDkim;
    }

    public void setDkim(Dkim value) {
        mDkim = value;
    }

    public Collection<AttachCloud> getAttachmentsCloud() {
        return mAttachmentsCloud;
    }

    public void setAttachmentsCloud(Collection<AttachCloud> value) {
        mAttachmentsCloud = value;
    }

    public Collection<AttachCloudStock> getAttachmentsCloudStock() {
        return mAttachmentsCloudStock;
    }

    public void setAttachmentsCloudStock(Collection<AttachCloudStock> value) {
        mAttachmentsCloudStock = value;
    }

    public Collection<AttachMoney> getAttachMoney() {
        return mAttachMoney;
    }

    public void setAttachMoney(Collection<AttachMoney> value) {
        mAttachMoney = value;
    }


    /**
     * Result of the sender's signature check that the server reports.
     */
    public enum Dkim {
        PASS,
        FAIL,
        NONE
    }

    public List<Attach> getAttachList() {
        // A new list on each call, so a caller may sort or change it without touching the stored
        // collection; the Attach objects inside are still shared.
        return new ArrayList<>(mAttachments);
    }

    /**
     * Keeps collection order and compares dispositions with ==, so a null argument picks
     * attachments whose disposition is null; no match gives an empty list, never null.
     */
    public List<Attach> getAttachList(Attach.Disposition disposition) {
        List<Attach> result = new ArrayList<>();
        for (Attach attach : mAttachments) {
            if (attach.getDisposition() == disposition) {
                result.add(attach);
            }
        }
        return result;
    }

    /**
     * The count goes with them: the reading screen shows the attachments by it (an IMAP letter's content sets only these).
     */
    public void setAttachments(Collection<Attach> attachments) {
        // The argument must not be null, since size() is called on it after the field is replaced.
        // Example: a collection of three attachments sets mAttachCount to 3.
        mAttachments = attachments;
        mAttachCount = attachments.size();
    }

    public List<AttachLink> getAttachLinksList() {
        return new ArrayList<>(mAttachLinks);
    }

    public void setAttachLinks(Collection<AttachLink> attachLinks) {
        // Unlike setAttachments, this leaves mAttachCount as it was.
        mAttachLinks = attachLinks;
    }

    /**
     * How many addresses the letter went to, in To and Cc.
     */
    public int getRecipientsCount() {
        // Each header is parsed on its own and the counts are added, Bcc not counted; if To parses
        // into two addresses and Cc is null, the result is 2 + 0 = 2.
        return countAddresses(mTo) + countAddresses(mCc);
    }

    private static int countAddresses(String addresses) {
        // Null or empty text counts as zero without calling the parser; otherwise the count is the
        // length of the array the parser returns.
        return TextUtils.isEmpty(addresses) ? 0 : AddressParser.parse(addresses).length;
    }

    /**
     * Reply-all goes further than a reply when the letter names other recipients.
     */
    public boolean canReplyAll() {
        // Either header being non-empty is enough; both null or empty gives false.
        return !TextUtils.isEmpty(mReplyAllTo) || !TextUtils.isEmpty(mReplyAllCC);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailMessageContent)) {
            return false;
        }
        MailMessageContent that = (MailMessageContent) o;
        // The same server id under different accounts means different letters, and nulls equal
        // only nulls. The generated row id is ignored, so a saved and an unsaved object for one
        // letter are equal.
        return (mId != null ? mId.equals(that.mId) : that.mId == null)
                && (mAccount != null ? mAccount.equals(that.mAccount) : that.mAccount == null);
    }

    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        // Uses the same two fields as equals, keeping the two consistent; with both fields null
        // the hash is 31 * 0 + 0 = 0.
        return 31 * result + (mAccount != null ? mAccount.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints only the identifying fields, no headers or bodies.
        return "MailMessageContent{id=" + mGeneratedId + ", messageId='" + mId + "', account='" + mAccount + "'}";
    }
}
