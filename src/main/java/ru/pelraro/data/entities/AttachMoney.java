/*
 * Holds one money transfer attached to a letter as an ORMLite row, tied either to stored message
 * content or to the parameters of a letter still being sent. Apart from the State enum and
 * toString, the class is plain fields with getters and setters. ORMLite fills them through the
 * no-argument constructor, and callers can also set them one field at a time. The transfer's own
 * server state is free text in tr_state, while int_state holds the app's State, which starts at
 * NEW.
 */
package ru.pelraro.data.entities;

import android.net.Uri;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A money transfer attached to a letter, row of mails_money_attachments; tr_id is the transfer id.
 */
@DatabaseTable(tableName = AttachMoney.TABLE_NAME)
public class AttachMoney implements Serializable {

    private static final long serialVersionUID = 60188531200153208L;

    public static final String TABLE_NAME = "mails_money_attachments";
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/mails_money_attachments");
    /**
     * MIME type for a set of these rows, in Android's vnd.android.cursor.dir form.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mails_money_attachments";

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;
    /**
     * Unique column: inserting a second row with the same transaction id fails in the database.
     */
    @DatabaseField(columnName = "tr_id", unique = true)
    private String mTransactionId;
    @DatabaseField(columnName = "account")
    private String mAccount;
    @DatabaseField(columnName = "phone")
    private String mPhone;
    @DatabaseField(columnName = "card_type")
    private String mCardType;
    @DatabaseField(columnName = "tr_state")
    private String mTransactionState;
    @DatabaseField(columnName = "expires")
    private long mExpires;
    @DatabaseField(columnName = "currency")
    private String mCurrency;
    /**
     * The amount and currency are kept as text as given, with no parsing into a number.
     */
    @DatabaseField(columnName = "amount")
    private String mAmount;
    @DatabaseField(columnName = "created_at")
    private long mCreatedAt;
    /**
     * Stored as the constant's name, so renaming a State constant leaves old rows unreadable,
     * while reordering the constants does no harm.
     */
    @DatabaseField(columnName = "int_state", dataType = DataType.ENUM_STRING)
    private State mState = State.NEW;
    /**
     * Both foreign columns keep only the other row's id; a transfer can point to the message
     * content, to the pending send parameters, or to neither.
     */
    @DatabaseField(columnName = "message_content", foreign = true)
    private MailMessageContent mMessageContent;
    @DatabaseField(columnName = "send_mail_persist_params", foreign = true)
    private SendMessagePersistParamsImpl mSendMessagePersistParams;

    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    public void setGeneratedId(Integer value) {
        mGeneratedId = value;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String value) {
        mTransactionId = value;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String value) {
        mAccount = value;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String value) {
        mPhone = value;
    }

    public String getCardType() {
        return mCardType;
    }

    public void setCardType(String value) {
        mCardType = value;
    }

    public String getTransactionState() {
        return mTransactionState;
    }

    public void setTransactionState(String value) {
        mTransactionState = value;
    }

    public long getExpires() {
        return mExpires;
    }

    public void setExpires(long value) {
        mExpires = value;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String value) {
        mCurrency = value;
    }

    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String value) {
        mAmount = value;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(long value) {
        mCreatedAt = value;
    }

    public State getState() {
        return mState;
    }

    public void setState(State value) {
        mState = value;
    }

    public MailMessageContent getMessageContent() {
        return mMessageContent;
    }

    public void setMessageContent(MailMessageContent value) {
        mMessageContent = value;
    }

    public SendMessagePersistParamsImpl getSendMessagePersistParams() {
        return mSendMessagePersistParams;
    }

    public void setSendMessagePersistParams(SendMessagePersistParamsImpl value) {
        mSendMessagePersistParams = value;
    }


    /**
     * Where the money transfer stands in the app: NEW until the letter carrying it is sent.
     */
    public enum State {
        NEW,
        SENT,
        TO_CANCEL,
        CANCELED
    }

    @Override
    public String toString() {
        // Shows only the row id, the transaction id and the app state; account, phone, card type
        // and amount stay out of the text.
        return "AttachMoney{id=" + mGeneratedId + ", transactionId='" + mTransactionId + "', state=" + mState + '}';
    }
}
