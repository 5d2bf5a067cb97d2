/*
 * Sends one mail message as a chain of subcommands queued on this command: an optional fetch of
 * send parameters, attachment removal and upload, then the send request. Each step queues the next
 * one when it completes. The constructor copies the parameters with a fresh 8-character unique id,
 * builds the interval waiter and lets runSendFlow queue the first step. onExecuteCommand holds the
 * send request until the waiter allows it, copies step results onto this command and tracks the
 * sent flag. An error status from a step removes every queued command, so later steps never run.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import javax.annotation.CheckForNull;

import org.json.JSONException;

import ru.pelraro.data.cmd.MinIntervalWaiter;
import ru.pelraro.data.cmd.Waiter;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.server.MailParamsRequestCommand;
import ru.pelraro.data.cmd.server.SendMessageRequest;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.cmd.Cancelable;
import ru.pelraro.logic.cmd.DelayResolver;
import ru.pelraro.logic.cmd.attachments.RemoveAttachmentsCommand;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.logic.content.HtmlFormatter;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.AlreadyDoneAware;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.RandomStrings;

@LogConfig(logTag = "ComplexSendMessage", logLevel = Level.D)
public class ComplexSendMessageCmd extends AuthorizedCommandImpl implements Cancelable, AlreadyDoneAware {

    protected static final Log log = Log.getLog(ComplexSendMessageCmd.class);

    /**
     * FetchSendParamsCmd replaces this whole object after a successful fetch; steps read it when
     * they are created, so a step built before the replacement keeps the older values.
     */
    protected SendMailParameters parameters;
    private final MailboxContext mailboxContext;
    private final Waiter cmdStorage;
    /**
     * Read through isAlreadyDone; volatile so a read from another thread sees the latest write.
     */
    private volatile boolean sent;

    public ComplexSendMessageCmd(Context context, MailboxContext mailboxContext, SendMailParameters parameters,
                                 DelayResolver delayResolver) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.mailboxContext = mailboxContext;
        final SendMailEditableParameters paramsCopy = parameters.edit(mailboxContext);
        paramsCopy.setUniqueMessageId(RandomStrings.generate(8));
        this.parameters = paramsCopy;
        // The delay is resolved once, at construction; the waiter is marked when this command
        // starts executing and awaited before the send request.
        cmdStorage = new MinIntervalWaiter(delayResolver.resolve(context));
        // Runs from the constructor, so a subclass override executes before that subclass's own
        // constructor body and must not depend on its fields.
        runSendFlow();
    }

    public MailboxContext getMailboxContext() {
        return mailboxContext;
    }

    @Override
    public long getId() {
        // Derived on each call from the current new-attachment list, so it follows the parameters
        // swapped in by FetchSendParamsCmd.
        AttachmentsEditor attachmentsEditor = parameters.getAttachmentsEditor();
        return attachmentsEditor.computeId(attachmentsEditor.getNewAttachments());
    }

    protected void runSendFlow() {
        dispatchAttachments();
    }

    protected void startSendParamsRequest() {
        addCommand(createSendParamsRequest());
    }

    protected void startAttachmentsBatch() {
        addCommand(createAttachmentsBatch());
    }

    protected void sendMessageNow() {
        addCommand(new SendMessageRequest(context, parameters));
    }

    @Override
    protected void onDone() {
        super.onDone();
        // Both branches only log; cancelSending leaves the cancelled flag and a CANCELLED result,
        // while an aborted step leaves its own error result.
        if (isCancelled() || !isResultOk()) {
            log.d("Message sending has been cancelled or status is not OK");
        } else {
            log.d("Message with id '" + parameters.getMessageId() + "' has been sent successfully");
        }
    }

    protected Command createAttachmentsBatch() {
        return new AttachmentsBatchCmd(context, mailboxContext);
    }

    private Command createSendParamsRequest() {
        return new FetchSendParamsCmd(context, mailboxContext);
    }

    /**
     * True from the moment the send request starts until it ends; afterwards true only if the
     * request finished OK or reported itself already done.
     */
    @Override
    public boolean isAlreadyDone() {
        return sent;
    }

    @Override
    @Nullable
    protected Object onExecute(CommandContext executor) {
        // Marks the start of execution, the reference point for the await made before the send
        // request.
        cmdStorage.mark();
        return super.onExecute(executor);
    }

    @Override
    @CheckForNull
    @javax.annotation.Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext executor) throws JSONException {
        boolean isSendRequest = command instanceof SendMessageRequest;
        if (isSendRequest) {
            // A false await cancels the whole send instead of running the request.
            if (!cmdStorage.await()) {
                cancelSending();
                return null;
            }
            // Set before the request runs, so isAlreadyDone reports true while the send is in
            // flight; it stays true only if the send succeeds.
            sent = true;
        }
        T result = super.onExecuteCommand(command, executor);
        // Each step's status becomes the send's, so the outbox sees how the request ended; the
        // local update that follows a sent letter answers with no status and leaves it.
        if (!(command instanceof DatabaseCommand)) {
            setResult(result);
        }
        if (isSendRequest) {
            // Cleared first so that a failed or inconclusive send reports not done.
            sent = false;
            if (isErrorStatus(result)) {
                abortSending();
            } else {
                // For example, an OK status, or a non-OK one from a request that reports it
                // already went out, both count as sent and run onSendSucceeded; any other
                // non-error status leaves sent false and queues nothing.
                if (isResultOk() || ((SendMessageRequest) command).isAlreadyDone()) {
                    sent = true;
                    onSendSucceeded();
                }
            }
        }

        return result;
    }

    /**
     * Hook run once the send is known to have gone out; empty here, and DatabaseSendMessageCmd
     * queues its local update from it.
     */
    protected void onSendSucceeded() {
    }

    protected void dispatchAttachments() {
        // With no new attachments the send request is queued at once; otherwise the upload goes
        // first and its completion queues the send.
        if (parameters.getAttachmentsEditor().getNewAttachments().isEmpty()) {
            sendMessageNow();
        } else {
            // the message itself is sent once the upload has finished
            addCommand(new UploadAttachmentsCmd(context, mailboxContext, parameters.getMessageId(), parameters.getAttachmentsEditor().getNewAttachments(), parameters.getProgressListener()) {
                @Override
                protected void onExecutionComplete() {
                    // super runs UploadAttachmentsCmd's handling, which already aborts on error;
                    // this second check keeps the send request from being queued after that abort.
                    super.onExecutionComplete();
                    if (isErrorStatus(getResult())) {
                        abortSending();
                        return;
                    }
                    sendMessageNow();
                }
            });
        }
    }

    private void cancelSending() {
        // The result is set before the queue is emptied so onDone and the outbox see a cancelled
        // status rather than the last step's.
        setResult(new CommandStatus.CANCELLED<>());
        setCancelled(true);
        removeAllCommands();
    }

    final void abortSending() {
        // Only empties the queue; the result stays as the failing step set it.
        removeAllCommands();
    }

    private static boolean isErrorStatus(Object result) {
        // Only these two status types stop the chain; a cancelled or other non-OK status falls
        // through to the callers' else branches.
        return result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED
                || result instanceof CommandStatus.ERROR;
    }

    /**
     * Runs removal before upload as its own children, each queued only when its list is non-empty;
     * with both lists empty it has no children and its completion queues the send straight away.
     */
    protected class AttachmentsBatchCmd extends AuthorizedCommandImpl {

        protected AttachmentsBatchCmd(Context context, MailboxContext mailboxContext) {
            super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
            addRemoveCommand();
            addUploadCommand();
        }

        private void addRemoveCommand() {
            List<String> removed = getRemovedAttachmentIds();
            if (!removed.isEmpty()) {
                // Uses the message id of the parameters current when this batch is built.
                addCommand(new RemoveAttachmentsCmd(context, mailboxContext, parameters.getMessageId(), removed));
            }
        }

        private void addUploadCommand() {
            List<MailAttacheEntry> newAttaches = getNewAttachments();
            if (!newAttaches.isEmpty()) {
                addCommand(new UploadAttachmentsCmd(context, mailboxContext, parameters.getMessageId(), newAttaches, parameters.getProgressListener()));
            }
        }

        protected List<String> getRemovedAttachmentIds() {
            return parameters.getAttachmentsEditor().getRemovedAttachmentIds();
        }

        private List<MailAttacheEntry> getNewAttachments() {
            return parameters.getAttachmentsEditor().getNewAttachments();
        }

        @Override
        protected void onExecutionComplete() {
            // Any non-error result, even one that is not OK, still queues the send request on the
            // outer command.
            if (isErrorStatus(getResult())) {
                abortSending();
            } else {
                sendMessageNow();
            }
        }
    }

    private class UploadAttachmentsCmd extends UploadAttachmentsCommand {
        protected UploadAttachmentsCmd(Context context, MailboxContext mailboxContext, String bundleMessageId,
                                       List<MailAttacheEntry> attaches, ProgressListener<ProgressData> listener) {

            super(context, mailboxContext, bundleMessageId, attaches, listener);
        }

        @Override
        protected void onExecutionComplete() {
            // On error the send is stopped; otherwise this only logs, and whoever owns the upload
            // decides whether to send.
            if (isErrorStatus(getResult())) {
                abortSending();
            } else {
                if (isResultOk()) {
                    log.d("All attachments have been uploaded on server successfully");
                }
            }
        }
    }

    private class RemoveAttachmentsCmd extends RemoveAttachmentsCommand {
        protected RemoveAttachmentsCmd(Context context, MailboxContext mailboxContext, String bundleMessageId,
                                       List<String> pendingRemove) {
            super(context, mailboxContext, bundleMessageId, pendingRemove);
        }

        @Override
        protected void onExecutionComplete() {
            if (isErrorStatus(getResult())) {
                abortSending();
            } else {
                if (isResultOk()) {
                    log.d("All attachments have been removed from server successfully");
                }

            }
        }
    }

    protected class FetchSendParamsCmd extends MailParamsRequestCommand {

        public FetchSendParamsCmd(Context context, MailboxContext mailboxContext) {
            // Asks the server for the sending parameters of the message given by the sending-mode
            // id.
            super(context, new Params(mailboxContext, parameters.getSendingModeMessageId()));
        }

        @Override
        protected void onDone() {
            super.onDone();
            // A result that is neither an error nor OK ends the chain: nothing else is queued, so
            // no send request runs.
            if (isErrorStatus(getResult())) {
                abortSending();
            } else {
                if (statusOK()) {
                    // Builds the new parameters with this request's mailbox context and swaps them
                    // in before the batch is created, so the batch and getId read them.
                    SendMailEditableParameters paramsCopy = parameters.edit(getParams().getMailboxContext());
                    paramsCopy.setBundleMessageId(getOkData().getMessageId());
                    List<Attach> inlineAttaches = getOkData().getInlineAttachments();
                    new HtmlFormatter(getContext().getApplicationContext(), new HtmlFormatter.FormatterParams());
                    // Rewrites the body HTML so it refers to the inline attachments the server
                    // returned.
                    paramsCopy.setMessageBodyHtml(HtmlFormatter.formatInlineAttachments(parameters.getMessageBodyHtml(),
                            inlineAttaches));


                    log.d("Get params command has been done successfully. Bundle message id = '" +
                            paramsCopy.getMessageId() + "', which will be used for attachments uploading.");
                    // Gives the attachments editor the server's attachment list before the batch
                    // reads its removed and new lists.
                    paramsCopy.getAttachmentsEditor().applyServerAttachments(getOkData().getAttachments());
                    parameters = paramsCopy;
                    // Qualified so the batch joins the outer send's queue rather than this
                    // request's.
                    ComplexSendMessageCmd.this.addCommand(createAttachmentsBatch());
                }
            }
        }
    }
}
