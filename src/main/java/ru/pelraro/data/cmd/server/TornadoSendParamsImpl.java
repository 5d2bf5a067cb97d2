/*
 * Fills the fields of TornadoSendParams one setter at a time, behind the TornadoSendEditableParams
 * interface, so a send's params can be built up field by field before they are handed on. The
 * constructor fixes the account, taking both the login and the server API from the given
 * MailboxContext through MailboxUtils. Each setter only stores its value into the inherited field,
 * with no check, copy or conversion. A null or a repeated call simply overwrites the earlier
 * value, and nothing here needs the setters called in any order.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

/**
 * The params of a Tornado send of one mailbox, filled through TornadoSendEditableParams.
 */
public class TornadoSendParamsImpl extends TornadoSendParams implements TornadoSendEditableParams {

    /**
     * Login and server API are read from the same mailbox context, so the params belong to one
     * account from the start.
     */
    public TornadoSendParamsImpl(MailboxContext mailboxContext) {
        super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
    }

    @Override
    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public void setCc(String cc) {
        this.cc = cc;
    }

    @Override
    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    @Override
    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * The original body and the body with quote live in separate fields; setting one leaves the
     * other untouched.
     */
    @Override
    public void setOriginalBodyHtml(String bodyHtml) {
        this.originalBodyHtml = bodyHtml;
    }

    @Override
    public void setBodyHtmlWithQuote(String bodyHtml) {
        this.bodyHtmlWithQuote = bodyHtml;
    }

    @Override
    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    @Override
    public void setBlockQuote(String blockQuote) {
        this.blockQuote = blockQuote;
    }

    @Override
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /**
     * Stored exactly as given; no unit or range is checked here.
     */
    @Override
    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    /**
     * setDraft, setReply, setForward and setRedirect each put a message id into their own field,
     * and none of them clears the others, so setting more than one keeps them all.
     */
    @Override
    public void setDraft(String messageId) {
        this.draft = messageId;
    }

    @Override
    public void setReply(String messageId) {
        this.reply = messageId;
    }

    @Override
    public void setForward(String messageId) {
        this.forward = messageId;
    }

    @Override
    public void setRedirect(String messageId) {
        this.redirect = messageId;
    }

    @Override
    public void setHasInlineAttaches(boolean hasInlineAttaches) {
        this.hasInlineAttaches = hasInlineAttaches;
    }

    /**
     * The field holds the same editor object the caller passes, not a copy.
     */
    @Override
    public void setAttachmentsEditor(AttachmentsEditor attachmentsEditor) {
        this.attachmentsEditor = attachmentsEditor;
    }

    @Override
    public void setProgressListener(ProgressListener<UploadAttachmentsCommand.ProgressData> progressListener) {
        this.progressListener = progressListener;
    }
}
