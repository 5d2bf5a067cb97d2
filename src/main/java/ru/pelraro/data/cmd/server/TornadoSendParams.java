/*
 * Holds every field of a Tornado send and exposes it to the request through @Param annotations,
 * three of them through getters that compute the sent value. Subclasses fill most fields through
 * the editable interface. TornadoSendCommand later sets the attachments id and the cloud bundle id
 * while it runs, so one instance is shared and changed between the stages. Fields without @Param,
 * such as the two bodies, the attachments editor and the progress listener, are never sent; they
 * feed the getters and the uploads.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

/**
 * The fields of a Tornado send (api/v1/messages/send and /schedule), all POST: to, cc, bcc, from,
 * subject, body.html (the HTML with the quote placeholder when a block quote is sent, else the
 * original HTML), body.text, priority (1 high, 3 normal, 5 low), send_date (seconds, 0 for now),
 * draft, reply, forward and redirect (message ids), block_quote ({"message_id": ...}), message, the
 * id the new attachments were uploaded under before the send, and attaches, the cloud bundle of
 * its big files.
 */
public abstract class TornadoSendParams extends ServerCommandEmailParams {

    /**
     * Maps each level to the number the server takes.
     */
    public enum Priority {
        HIGH(1),
        NORMAL(3),
        LOW(5);

        private final int value;

        Priority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Param(method = HttpMethod.POST, name = "to")
    protected String to;
    @Param(method = HttpMethod.POST, name = "cc")
    protected String cc;
    @Param(method = HttpMethod.POST, name = "bcc")
    protected String bcc;
    @Param(method = HttpMethod.POST, name = "from")
    protected String from;
    @Param(method = HttpMethod.POST, name = "subject")
    protected String subject;
    /**
     * Sent through getBodyHtml, not from this field.
     */
    @Param(method = HttpMethod.POST, name = "body.html", useGetter = true, getterName = "getBodyHtml")
    protected String bodyHtml;
    @Param(method = HttpMethod.POST, name = "body.text")
    protected String bodyText;
    /**
     * Defaults to NORMAL, so an unset priority goes out as 3.
     */
    @Param(method = HttpMethod.POST, name = "priority", useGetter = true, getterName = "getPriorityValue")
    protected Priority priority = Priority.NORMAL;
    /**
     * Sent through getSendDateSeconds; the default 0 sends the letter now.
     */
    @Param(method = HttpMethod.POST, name = "send_date", useGetter = true, getterName = "getSendDateSeconds")
    protected long sendDate;
    @Param(method = HttpMethod.POST, name = "draft")
    protected String draft;
    @Param(method = HttpMethod.POST, name = "reply")
    protected String reply;
    @Param(method = HttpMethod.POST, name = "forward")
    protected String forward;
    @Param(method = HttpMethod.POST, name = "redirect")
    protected String redirect;
    @Param(method = HttpMethod.POST, name = "block_quote")
    protected String blockQuote;
    /**
     * The id the new attachments were uploaded under (as the legacy send names them), when the
     * letter has any.
     */
    @Param(method = HttpMethod.POST, name = "message")
    protected String attachmentsMessageId;
    /**
     * The cloud bundle that the letter's big files were put into, when it has any.
     */
    @Param(method = HttpMethod.POST, name = "attaches")
    protected String cloudBundleId;
    /**
     * Not sent themselves: getBodyHtml picks one of the two bodies.
     */
    protected String originalBodyHtml;
    protected String bodyHtmlWithQuote;
    protected boolean hasInlineAttaches;
    /**
     * Source of the new attachments that TornadoSendCommand uploads, and of their id.
     */
    protected AttachmentsEditor attachmentsEditor;
    protected ProgressListener<UploadAttachmentsCommand.ProgressData> progressListener;

    public TornadoSendParams(String login, Timestamp timestamp) {
        super(login, timestamp);
    }

    public String getBodyHtml() {
        // The quoted body is sent only when both a block quote and that body are set; otherwise
        // the original is sent, which may be null.
        return blockQuote != null && bodyHtmlWithQuote != null ? bodyHtmlWithQuote : originalBodyHtml;
    }

    public String getPriorityValue() {
        // E.g. HIGH gives "1".
        return String.valueOf(priority.getValue());
    }

    /**
     * The letter's send date is kept in seconds already (NewMailFragment.fillSendParams).
     */
    public String getSendDateSeconds() {
        // No unit conversion: a value of 90 goes out as "90".
        return String.valueOf(sendDate);
    }

    public void setAttachmentsMessageId(String attachmentsMessageId) {
        // TornadoSendCommand sets it before the upload runs, so the request names the same id.
        this.attachmentsMessageId = attachmentsMessageId;
    }

    public void setCloudBundleId(String cloudBundleId) {
        // TornadoSendCommand sets it after the cloud upload returns OK.
        this.cloudBundleId = cloudBundleId;
    }

    public String getBlockQuote() {
        return blockQuote;
    }

    public String getTo() {
        return to;
    }

    public long getSendDate() {
        return sendDate;
    }

    public boolean isHasInlineAttaches() {
        return hasInlineAttaches;
    }

    public AttachmentsEditor getAttachmentsEditor() {
        return attachmentsEditor;
    }

    public ProgressListener<UploadAttachmentsCommand.ProgressData> getProgressListener() {
        return progressListener;
    }
}
