/*
 * Sends a MIME message through the mail transport with stored credentials, on the executor
 * registered under "IMAP". The message is wrapped in a size-limited observable message, and all
 * observer calls are routed to that wrapper. A cancel observer is attached only for the duration
 * of each send. The command returns OK with an empty result on success, and ERROR on a messaging
 * failure or cancellation.
 */
package ru.pelraro.data.cmd.imap;

import android.support.annotation.NonNull;

import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.cmd.MailboxObservable;
import ru.pelraro.mailbox.cmd.ProgressListener;

class ImapSendCommand extends Command<MimeMessage, CommandStatus<MailCommandResult>> implements MailboxObservable<UploadAttachmentsCommand.ProgressData> {
    private final ImapCredentials sendParams;
    private final ObservableMessage messageWrapper;
    /**
     * Observer bound to this command; during a send it can end the transfer by throwing its
     * cancellation exception.
     */
    private final ProgressListener<UploadAttachmentsCommand.ProgressData> cancelObserver = new CancelledCommandObserver<ImapSendCommand>(this);

    ImapSendCommand(MimeMessage message, ImapCredentials sendParams, long maxSize) {
        super(message);
        this.sendParams = sendParams;
        // Observers and the size limit both act through this wrapper, so any write of the message
        // passes through them.
        this.messageWrapper = new SizeLimitedMimeMessage(message, maxSize);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        // Picks the executor named "IMAP" from the context, so sending runs wherever that executor
        // runs.
        return commandContext.getExecutor("IMAP");
    }

    @Override
    protected CommandStatus<MailCommandResult> onExecute(CommandContext commandContext) {
        return sendMessage(commandContext);
    }

    protected CommandStatus<MailCommandResult> sendMessage(CommandContext commandContext) {
        try {
            // Attached just before sending, so cancellation is checked only while the message is
            // being written.
            addObserver(cancelObserver);
            // Transport.send connects with the given login and password. Writing the wrapper runs
            // its byte limiter and progress reporting.
            Transport.send(messageWrapper, sendParams.getLogin(), sendParams.getPassword());
            return new CommandStatus.OK<MailCommandResult>(new MailCommandResult());
        } catch (MessagingException | CancelledCommandObserver.CancelledCommandException e) {
            return new CommandStatus.ERROR<MailCommandResult>();
        } finally {
            // Removed in finally, so the cancel observer is detached after success, failure or a
            // runtime exception.
            removeObserver(cancelObserver);
        }
    }

    @Override
    public void addObserver(ProgressListener<UploadAttachmentsCommand.ProgressData> observer) {
        // Observers are stored on the wrapper, so they receive progress from the message write.
        messageWrapper.addObserver(observer);
    }

    @Override
    public void removeObserver(ProgressListener<UploadAttachmentsCommand.ProgressData> observer) {
        messageWrapper.removeObserver(observer);
    }

    @Override
    public List<ProgressListener<UploadAttachmentsCommand.ProgressData>> getObservers() {
        return messageWrapper.getObservers();
    }

    @Override
    public void notifyObservers(UploadAttachmentsCommand.ProgressData result) {
        dispatchObserver(result);
    }

    public void dispatchObserver(UploadAttachmentsCommand.ProgressData result) {
        // Notifying goes through the wrapper's reportProgress, not straight to the listener list.
        messageWrapper.reportProgress(result);
    }

}
