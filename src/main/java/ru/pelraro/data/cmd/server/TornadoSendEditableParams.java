/*
 * Lets send strategies fill a letter's params without access to the fields the send itself sets,
 * such as the attachments id and the cloud bundle; TornadoSendCommand and TornadoRedirectCommand
 * cast the object to TornadoSendParams.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

/**
 * The writable side of the params of a Tornado send, filled by the transport's send strategies.
 */
public interface TornadoSendEditableParams {

    void setTo(String to);

    void setCc(String cc);

    void setBcc(String bcc);

    void setFrom(String from);

    void setSubject(String subject);

    /**
     * Two bodies are kept, and the params choose between this one and the quoted one when sending.
     */
    void setOriginalBodyHtml(String bodyHtml);

    void setBodyHtmlWithQuote(String bodyHtml);

    void setBodyText(String bodyText);

    void setBlockQuote(String blockQuote);

    void setPriority(TornadoSendParams.Priority priority);

    /**
     * In seconds, as sent in send_date; 0 means now.
     */
    void setSendDate(long sendDate);

    void setDraft(String messageId);

    void setReply(String messageId);

    void setForward(String messageId);

    void setRedirect(String messageId);

    void setHasInlineAttaches(boolean hasInlineAttaches);

    void setAttachmentsEditor(AttachmentsEditor attachmentsEditor);

    void setProgressListener(ProgressListener<UploadAttachmentsCommand.ProgressData> progressListener);
}
