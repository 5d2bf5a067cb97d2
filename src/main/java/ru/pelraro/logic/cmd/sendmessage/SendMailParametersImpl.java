/*
 * Holds everything needed to post a message and maps it onto request parameters through @Param
 * annotations. These cover POST fields for body, subject, recipients, func_name and HTMLMessage,
 * two GET flags, and two required fields whose defaultValue names a getter. Other fields, such as
 * the raw bodies, unique and sending-mode ids, sender, account, attachment editor and progress
 * listener, travel with the object unannotated. The body setters keep Body and HTMLMessage in
 * step, with a non-empty HTML body taking precedence over plain text. The copy constructor behind
 * copy and edit rebinds a set to another login and api and carries the rest over.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.text.TextUtils;

import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

public class SendMailParametersImpl extends SendMailEditableParameters {

    /**
     * The field stays empty; the annotation makes send a required POST parameter and names
     * getSendingMode, which returns 1, as its default.
     */
    @Param(name = "send", required = true, method = HttpMethod.POST, defaultValue = "getSendingMode")
    private static final String mSendingMode = "";

    /**
     * Required POST parameter message; its defaultValue names getMessageId, which falls back to
     * the unique id when this field is null.
     */
    @Param(name = "message", required = true, method = HttpMethod.POST, defaultValue = "getMessageId")
    private String mBundleMessageId;

    /**
     * Written only by the body setters: it holds the HTML body when one is non-empty, otherwise
     * the plain body.
     */
    @Param(name = "Body", method = HttpMethod.POST)
    private String mMessageBody;

    @Param(name = "Subject", method = HttpMethod.POST)
    private String mSubject;

    @Param(name = "CC", method = HttpMethod.POST)
    private String mCc;

    @Param(name = "BCC", method = HttpMethod.POST)
    private String mBcc;

    @Param(name = "To", method = HttpMethod.POST)
    private String mTo;

    @Param(name = "func_name", method = HttpMethod.POST)
    private String mFuncFiledValue;

    /**
     * Set to 1 while an HTML body is present and to null when it is empty or null.
     */
    @Param(name = "HTMLMessage", method = HttpMethod.POST)
    private String mHtml;

    /**
     * Unannotated; serves as the message value through getMessageId when no bundle id is set.
     */
    private String mUniqueMessageId;

    /**
     * Unannotated here; ReplySendMailParameters posts it as re_msg.
     */
    private String mSendingModeMessageId;

    private ProgressListener<UploadAttachmentsCommand.ProgressData> mProgressListener;

    private AttachmentsEditor mAttachmentsEditor;

    private boolean mHasInlineAttaches;

    /**
     * Raw bodies kept apart from the posted Body so both forms survive edits and copies.
     */
    private String mMessageBodyHtml;
    private String mMessageBodyPlain;
    private String mFrom;
    private String mAccount;

    /**
     * URI_PARAMETER is also the value returned for send and stored in HTMLMessage.
     */
    @Param(name = "ajaxmode", method = HttpMethod.GET)
    private static final String URI_PARAMETER = "1";

    @Param(name = "ajax_call", method = HttpMethod.GET)
    private static final String URI_PARAMETER_AJAX_CALL = "1";

    /**
     * A new set starts with func_name send and every other field null or false, including the
     * attachment editor.
     */
    public SendMailParametersImpl(String login, Timestamp api) {
        super(login, api);
        setFuncFiledValue("send");
    }

    /**
     * Copies through the setters, so Body and HTMLMessage are recomputed rather than copied.
     * Example: HTML body <p>Hi</p> and plain body Hi give Body = <p>Hi</p> and HTMLMessage = 1,
     * because setMessageBodyPlain leaves Body alone while an HTML body exists.
     */
    protected SendMailParametersImpl(SendMailParametersImpl parameters, String login, Timestamp api) {
        super(login, api);
        setFuncFiledValue(parameters.getFuncFiledValue());
        setBundleMessageId(parameters.getBundleMessageId());
        setSendingModeMessageId(parameters.getSendingModeMessageId());
        setUniqueMessageId(parameters.getUniqueMessageId());
        setMessageBodyHtml(parameters.getMessageBodyHtml());
        setMessageBodyPlain(parameters.getMessageBodyPlain());
        setSubject(parameters.getSubject());
        setCc(parameters.getCc());
        setBcc(parameters.getBcc());
        setTo(parameters.getTo());
        setFrom(parameters.getFrom());
        setAccount(parameters.getAccount());
        // The copy gets its own AttachmentsEditor built from the source's, with no entry listener.
        setAttachmentsEditor(parameters.getAttachmentsEditor());
        setHasInlineAttaches(parameters.hasInlineAttaches());
        // The listener object itself is shared with the source.
        setProgressListener(parameters.getProgressListener());
    }

    /**
     * Builds the same object as edit but is typed as SendMailParametersImpl.
     * ReplySendMailParameters overrides only edit, so copy on a reply set yields a plain set
     * without re_msg.
     */
    public SendMailParametersImpl copy(MailboxContext context) {
        return new SendMailParametersImpl(this, MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context));
    }

    /**
     * Its name appears as the defaultValue of the send parameter.
     */
    @SuppressWarnings("unused")
    public String getSendingMode() {
        return URI_PARAMETER;
    }

    @Override
    public SendMailEditableParameters edit(MailboxContext context) {
        return new SendMailParametersImpl(this, MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context));
    }

    @Override
    public String getSendingModeMessageId() {
        return mSendingModeMessageId;
    }

    @Override
    public ProgressListener<UploadAttachmentsCommand.ProgressData> getProgressListener() {
        return mProgressListener;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getCc() {
        return mCc;
    }

    public String getBcc() {
        return mBcc;
    }

    public String getTo() {
        return mTo;
    }

    public String getHtml() {
        return mHtml;
    }

    @Override
    public AttachmentsEditor getAttachmentsEditor() {
        return mAttachmentsEditor;
    }

    /**
     * Example: bundle id b7 gives b7; with the bundle id null and unique id u1 the result is u1;
     * with both null it is null.
     */
    public String getMessageId() {
        return mBundleMessageId != null ? mBundleMessageId : mUniqueMessageId;
    }

    @Override
    public String getBundleMessageId() {
        return mBundleMessageId;
    }

    @Override
    public String getMessageBodyHtml() {
        return mMessageBodyHtml;
    }

    @Override
    public String getMessageBodyPlain() {
        return mMessageBodyPlain;
    }

    @Override
    public boolean hasInlineAttaches() {
        return mHasInlineAttaches;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getFuncFiledValue() {
        return mFuncFiledValue;
    }

    public String getUniqueMessageId() {
        return mUniqueMessageId;
    }

    @Override
    public String getAccount() {
        return mAccount;
    }

    /**
     * A non-empty HTML body overwrites Body and sets HTMLMessage to 1. An empty or null one only
     * clears HTMLMessage and leaves Body as it was, so a plain body set earlier is still posted.
     */
    public void setMessageBodyHtml(String messageBodyHtml) {
        mMessageBodyHtml = messageBodyHtml;
        if (TextUtils.isEmpty(mMessageBodyHtml)) {
            mHtml = null;
        } else {
            mHtml = URI_PARAMETER;
            mMessageBody = messageBodyHtml;
        }
    }

    /**
     * The parameter shadows the field, hence this. Body changes only while no HTML body is held;
     * with HTML <p>x</p> already set, setting plain x leaves Body at <p>x</p>.
     */
    public void setMessageBodyPlain(String mMessageBodyPlain) {
        this.mMessageBodyPlain = mMessageBodyPlain;
        if (TextUtils.isEmpty(mMessageBodyHtml)) {
            mMessageBody = mMessageBodyPlain;
        }
    }

    public void setBundleMessageId(String mBundleMessageId) {
        this.mBundleMessageId = mBundleMessageId;
    }

    public void setSendingModeMessageId(String mSendingModeMessageId) {
        this.mSendingModeMessageId = mSendingModeMessageId;
    }

    public void setSubject(String mSubject) {
        this.mSubject = mSubject;
    }

    public void setCc(String mCc) {
        this.mCc = mCc;
    }

    public void setBcc(String mBcc) {
        this.mBcc = mBcc;
    }

    public void setTo(String mTo) {
        this.mTo = mTo;
    }

    public void setFuncFiledValue(String funcFiledValue) {
        this.mFuncFiledValue = funcFiledValue;
    }

    @Override
    public void setUniqueMessageId(String uniqueMessageId) {
        mUniqueMessageId = uniqueMessageId;
    }

    public void setProgressListener(ProgressListener<UploadAttachmentsCommand.ProgressData> progressListener) {
        mProgressListener = progressListener;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    /**
     * Stores a fresh AttachmentsEditor built from the argument rather than the argument itself,
     * and detaches its entry listener.
     */
    public void setAttachmentsEditor(AttachmentsEditor attachmentsEditor) {
        mAttachmentsEditor = new AttachmentsEditor(attachmentsEditor);
        mAttachmentsEditor.setEntryListener((AttachmentsEditor.EntryListener) null);
    }

    @Override
    public void setHasInlineAttaches(boolean hasInlineAttaches) {
        mHasInlineAttaches = hasInlineAttaches;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a base instance. It
     * compares twelve fields: the posted ones, attachment editor, unique id, sending-mode id and
     * sender. Raw bodies, account, progress listener and inline flag are ignored. Two sets with
     * the same Body text differ when only one holds it as HTML, because HTMLMessage differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SendMailParametersImpl that = (SendMailParametersImpl) o;

        if (mHtml != null ? !mHtml.equals(that.mHtml) : that.mHtml != null)
            return false;
        if (mAttachmentsEditor != null ? !mAttachmentsEditor.equals(that.mAttachmentsEditor) : that.mAttachmentsEditor != null)
            return false;
        if (mBcc != null ? !mBcc.equals(that.mBcc) : that.mBcc != null)
            return false;
        if (mBundleMessageId != null ? !mBundleMessageId.equals(that.mBundleMessageId) : that.mBundleMessageId != null)
            return false;
        if (mCc != null ? !mCc.equals(that.mCc) : that.mCc != null)
            return false;
        if (mFuncFiledValue != null ? !mFuncFiledValue.equals(that.mFuncFiledValue) : that.mFuncFiledValue != null)
            return false;
        if (mMessageBody != null ? !mMessageBody.equals(that.mMessageBody) : that.mMessageBody != null)
            return false;
        if (mSendingModeMessageId != null ? !mSendingModeMessageId.equals(that.mSendingModeMessageId) : that.mSendingModeMessageId != null)
            return false;
        if (mSubject != null ? !mSubject.equals(that.mSubject) : that.mSubject != null)
            return false;
        if (mTo != null ? !mTo.equals(that.mTo) : that.mTo != null)
            return false;
        if (mFrom != null ? !mFrom.equals(that.mFrom) : that.mFrom != null)
            return false;
        if (mUniqueMessageId != null ? !mUniqueMessageId.equals(that.mUniqueMessageId) : that.mUniqueMessageId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same twelve fields that equals compares, multiplying by 31 at each step with
        // null counting as 0, so equal sets hash equally.
        int result = mBundleMessageId != null ? mBundleMessageId.hashCode() : 0;
        result = 31 * result + (mSendingModeMessageId != null ? mSendingModeMessageId.hashCode() : 0);
        result = 31 * result + (mMessageBody != null ? mMessageBody.hashCode() : 0);
        result = 31 * result + (mSubject != null ? mSubject.hashCode() : 0);
        result = 31 * result + (mCc != null ? mCc.hashCode() : 0);
        result = 31 * result + (mBcc != null ? mBcc.hashCode() : 0);
        result = 31 * result + (mTo != null ? mTo.hashCode() : 0);
        result = 31 * result + (mFrom!= null ? mFrom.hashCode() : 0);
        result = 31 * result + (mHtml != null ? mHtml.hashCode() : 0);
        result = 31 * result + (mAttachmentsEditor != null ? mAttachmentsEditor.hashCode() : 0);
        result = 31 * result + (mUniqueMessageId != null ? mUniqueMessageId.hashCode() : 0);
        result = 31 * result + (mFuncFiledValue != null ? mFuncFiledValue.hashCode() : 0);
        return result;
    }

    /**
     * Prints most instance fields, bodies included in full, under the label SendMailParameters.
     */
    @Override
    public String toString() {
        return "SendMailParameters{" +
                "mBundleMessageId='" + mBundleMessageId + '\'' +
                ", mMessageBody='" + mMessageBody + '\'' +
                ", mSubject='" + mSubject + '\'' +
                ", mCc='" + mCc + '\'' +
                ", mBcc='" + mBcc + '\'' +
                ", mTo='" + mTo + '\'' +
                ", mFuncFiledValue='" + mFuncFiledValue + '\'' +
                ", mHtml='" + mHtml + '\'' +
                ", mUniqueMessageId='" + mUniqueMessageId + '\'' +
                ", mSendingModeMessageId='" + mSendingModeMessageId + '\'' +
                ", mProgressListener=" + mProgressListener +
                ", mAttachmentsEditor=" + mAttachmentsEditor +
                ", mHasInlineAttaches=" + mHasInlineAttaches +
                ", mMessageBodyHtml='" + mMessageBodyHtml + '\'' +
                ", mMessageBodyPlain='" + mMessageBodyPlain + '\'' +
                ", mFrom='" + mFrom + '\'' +
                '}';
    }

}
