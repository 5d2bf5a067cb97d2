/*
 * Mutable counterpart of SendMailParameters, with abstract setters for the bodies, recipients,
 * subject, message ids, sender, account, attachment editor, upload progress listener and
 * inline-attachment flag. SendMailParameters.edit returns this type bound to a mailbox context,
 * which is how a writable copy is obtained.
 */
package ru.pelraro.logic.cmd.sendmessage;

import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

public abstract class SendMailEditableParameters extends SendMailParameters {

    public SendMailEditableParameters(String login, Timestamp api) {
        super(login, api);
    }

    public abstract void setMessageBodyHtml(String html);

    public abstract void setMessageBodyPlain(String plain);

    public abstract void setBundleMessageId(String bundleMessageId);

    public abstract void setSendingModeMessageId(String sendingModeMessageId);

    public abstract void setSubject(String subject);

    public abstract void setCc(String cc);

    public abstract void setBcc(String bcc);

    public abstract void setTo(String to);

    /**
     * In SendMailParametersImpl this value is posted as func_name and starts out as send.
     */
    public abstract void setFuncFiledValue(String value);

    public abstract void setAttachmentsEditor(AttachmentsEditor attachmentsEditor);

    public abstract void setUniqueMessageId(String uniqueMessageId);

    public abstract void setProgressListener(ProgressListener<UploadAttachmentsCommand.ProgressData> progressListener);

    public abstract void setFrom(String from);

    public abstract void setAccount(String account);

    public abstract void setHasInlineAttaches(boolean hasInlineAttaches);
}
