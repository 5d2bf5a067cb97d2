/*
 * Read-only view of an outgoing message on top of BaseParams, which receives the login and the
 * Timestamp api. It offers only getters plus edit, which yields a SendMailEditableParameters for a
 * given mailbox context.
 */
package ru.pelraro.logic.cmd.sendmessage;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

public abstract class SendMailParameters extends BaseParams {

    public SendMailParameters(String login, Timestamp api) {
        super(login, api);
    }

    public abstract SendMailEditableParameters edit(MailboxContext context);

    public abstract String getSendingModeMessageId();

    public abstract ProgressListener<UploadAttachmentsCommand.ProgressData> getProgressListener();

    public abstract AttachmentsEditor getAttachmentsEditor();

    /**
     * In SendMailParametersImpl this returns the bundle id, or the unique id when the bundle id is
     * null.
     */
    public abstract String getMessageId();

    public abstract String getBundleMessageId();

    public abstract String getSubject();

    public abstract String getCc();

    public abstract String getBcc();

    public abstract String getTo();

    /**
     * In SendMailParametersImpl getHtml is the HTMLMessage flag, 1 or null, while
     * getMessageBodyHtml is the body itself.
     */
    public abstract String getHtml();

    public abstract String getMessageBodyHtml();

    public abstract String getMessageBodyPlain();

    public abstract String getFuncFiledValue();

    public abstract String getFrom();

    public abstract String getUniqueMessageId();

    public abstract String getAccount();

    public abstract boolean hasInlineAttaches();
}
