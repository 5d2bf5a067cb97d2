/*
 * Builds a send from up to three child commands that AuthorizedCommandImpl runs in turn: an upload
 * of the regular attachments, a cloud upload of the big ones, and the request the strategy chose.
 * The constructor queues only the stages known at once. onExecuteCommand queues the request once
 * the last upload succeeds, and it writes the ids the uploads produced into the shared
 * TornadoSendParams, which the request then sends. onExecute first blocks until the undo delay has
 * passed.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import ru.pelraro.data.cmd.MinIntervalWaiter;
import ru.pelraro.data.cmd.Waiter;
import ru.pelraro.logic.cmd.Cancelable;
import ru.pelraro.logic.cmd.DelayResolver;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.UploadType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Sends a letter through the Tornado API after the undo delay: the strategy picks the request
 * (send now, schedule for the send date, or save as draft). New attachments of the letter are
 * first uploaded, as the legacy send does, under a fresh id that the request then names in its
 * message field; those to go through the cloud (the write screen's big files) are put into a cloud
 * bundle, which the request names in its attaches field. A failed upload stops the send and is
 * the result. Else the result is the request's.
 */
@LogConfig(logLevel = Level.D, logTag = "TornadoSendCommand")
public class TornadoSendCommand extends AuthorizedCommandImpl implements Cancelable {

    private static final Log LOG = Log.getLog(TornadoSendCommand.class);

    /**
     * SEND_NEW falls to the switch's default and builds a plain TornadoSendRequest.
     */
    public enum RequestStrategy {
        SEND_NEW,
        SEND_LATER,
        SAVE_DRAFT
    }

    private final Waiter delay;
    private final TornadoSendParams sendParams;
    private final Command<?, ?> request;
    /**
     * Null when the letter has no regular new attachments; onExecuteCommand compares it by
     * identity.
     */
    private final Command<?, ?> upload;
    private final Command<?, ?> cloudUpload;

    public TornadoSendCommand(Context context, MailboxContext mailboxContext, TornadoSendEditableParams params,
                              RequestStrategy strategy, DelayResolver delayResolver) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        sendParams = (TornadoSendParams) params;
        switch (strategy) {
            case SEND_LATER:
                request = new TornadoScheduleRequest(context, sendParams);
                break;
            case SAVE_DRAFT:
                request = new SaveDraftRequest(context, sendParams);
                break;
            default:
                request = new TornadoSendRequest(context, sendParams);
                break;
        }
        // The interval is resolved once, and mark starts it now, so the delay counts from
        // creation, not from execution.
        delay = new MinIntervalWaiter(delayResolver.resolve(context));
        delay.mark();
        // A letter without an attachments editor has no new attachments, so nothing is uploaded.
        List<MailAttacheEntry> newAttachments = sendParams.getAttachmentsEditor() == null
                ? Collections.<MailAttacheEntry>emptyList() : sendParams.getAttachmentsEditor().getNewAttachments();
        List<MailAttacheEntry> regular = new ArrayList<>();
        List<MailAttacheEntry> cloud = new ArrayList<>();
        for (MailAttacheEntry entry : newAttachments) {
            (entry.getUploadType() == UploadType.CLOUD ? cloud : regular).add(entry);
        }
        if (regular.isEmpty()) {
            upload = null;
        } else {
            // A random UUID without hyphens (32 hex characters) is the id the upload and the
            // request share; it is written into the params before the request reads them.
            String attachmentsMessageId = UUID.randomUUID().toString().replace("-", "");
            sendParams.setAttachmentsMessageId(attachmentsMessageId);
            upload = new UploadAttachmentsCommand(context, mailboxContext, attachmentsMessageId, regular,
                    sendParams.getProgressListener()) {
            };
            addCommand(upload);
        }
        cloudUpload = cloud.isEmpty() ? null
                : new CloudAttachmentsUploader(context, mailboxContext, cloud, sendParams.getProgressListener());
        if (cloudUpload != null) {
            addCommand(cloudUpload);
        }
        // With no uploads the request is queued straight away; otherwise onExecuteCommand queues
        // it after the last upload.
        if (upload == null && cloudUpload == null) {
            addCommand(request);
        }
    }

    /**
     * As the legacy send's (ComplexSendMessageCmd): the id of the new attachments the letter uploads.
     */
    @Override
    public long getId() {
        AttachmentsEditor editor = sendParams.getAttachmentsEditor();
        // Zero when there is no editor; otherwise the editor derives the id from the new
        // attachments.
        return editor == null ? 0 : editor.computeId(editor.getNewAttachments());
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        // The letter leaves only once the undo interval since creation has passed.
        if (!delay.await()) {
            LOG.i("Interrupted while waiting to send");
        }
        // An interrupted wait only logs, and the children still run, so the letter may leave
        // before the interval ends.
        return super.onExecute(context);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        if (command == upload || command == cloudUpload) {
            // An upload stops the send when it reaches the retry limit, returns an error or was
            // cancelled; the cloud upload must also return OK, since its data is the bundle id.
            if (result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED || result instanceof CommandStatus.ERROR
                    || command.isCancelled() || command == cloudUpload && !(result instanceof CommandStatus.OK)) {
                LOG.i("Attachments not uploaded, the letter is not sent: " + result);
                setResult(result);
                // Dropping the queued commands keeps the request from running after a failed
                // upload, and the upload's result stays the command's result.
                removeAllCommands();
            } else {
                if (command == cloudUpload) {
                    // The OK's data, as text, becomes the bundle id the request names in attaches.
                    sendParams.setCloudBundleId(String.valueOf(((CommandStatus.OK<?>) result).getData()));
                }
                // The cloud's upload, when there is one, comes last.
                if (command == cloudUpload || cloudUpload == null) {
                    // With both uploads queued, regular first and then cloud, the request waits
                    // for the cloud one; with only the regular upload, it follows that upload.
                    addCommand(request);
                }
            }
        } else if (command == request) {
            // When every upload succeeded, the request's own result becomes the command's.
            setResult(result);
        }
        return result;
    }

    /**
     * Saves the letter as a draft: POST api/v1/messages/draft with the fields of a send.
     */
    @ParamNames(names = {"api", "v1", "messages", "draft"})
    static class SaveDraftRequest extends TornadoSendRequest {
        SaveDraftRequest(Context context, TornadoSendParams params) {
            super(context, params);
        }
    }
}
