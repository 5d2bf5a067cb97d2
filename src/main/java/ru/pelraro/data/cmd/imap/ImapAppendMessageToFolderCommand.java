/*
 * Appends a MIME message to a named IMAP folder after setting the given flags on it. The message
 * is wrapped in an ObservableMessage so that write progress reaches both the caller's listener and
 * a CancelledCommandObserver. When the command is cancelled mid-append, that observer throws
 * CancelledCommandException out of the upload, appendMessage catches it, and the same empty
 * MailCommandResult is returned as on success.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPStore;

import java.io.IOException;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.cmd.ProgressListener;

class ImapAppendMessageToFolderCommand extends ImapCommand<ImapAppendMessageToFolderCommand.AppendParams, MailCommandResult> {

    private final ObservableMessage message;

    @Override
    protected MailCommandResult executeWithStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
        return appendMessage(store);
    }

    public ImapAppendMessageToFolderCommand(AppendParams params, IMAPStore store, ProgressListener<UploadAttachmentsCommand.ProgressData> progressListener) {
        super(params, store);
        // This copy, not params.message, is what gets flagged and appended, so observers see its
        // progress.
        this.message = new ObservableMessage(params.message);
        this.message.addObserver(progressListener);
        // The observer field is declared lower down, but instance field initializers run right
        // after super() and before this body, so the field is already set here.
        this.message.addObserver(observer);
    }

    protected MailCommandResult appendMessage(IMAPStore store) throws MessagingException, IOException {
        try{
            // The flags are added (true) to the wrapper's existing flags before the upload.
            message.setFlags(getParams().flags, true);
            store.getFolder(getParams().folderName).appendMessages(new Message[]{message});
        } catch (CancelledCommandObserver.CancelledCommandException e) {
        } finally {
            // Only the cancellation observer is detached. The caller's progress listener stays
            // attached to the wrapper.
            message.removeObserver(observer);
        }
        return new MailCommandResult();
    }

    /**
     * Bound to this command, so progress updates throw as soon as this command's isCancelled turns
     * true.
     */
    private final CancelledCommandObserver<ImapAppendMessageToFolderCommand> observer = new CancelledCommandObserver<>(this);

    public static class AppendParams {
        private final MimeMessage message;
        private final String folderName;
        private final Flags flags;

        public AppendParams(MimeMessage message, String folderName, Flags flags) {
            this.message = message;
            this.folderName = folderName;
            this.flags = flags;
        }

        @Override
        public boolean equals(Object o) {
            // All three fields must be non-null. The message and the flags are compared with their
            // own equals.
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            AppendParams that = (AppendParams) o;

            if (!message.equals(that.message)) {
                return false;
            }
            if (!folderName.equals(that.folderName)) {
                return false;
            }
            return flags.equals(that.flags);

        }

        @Override
        public int hashCode() {
            int result = message.hashCode();
            result = 31 * result + folderName.hashCode();
            result = 31 * result + flags.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "Params{" +
                    "mMessage=" + message +
                    ", mFolderName='" + folderName + '\'' +
                    ", mFlags=" + flags +
                    '}';
        }
    }
}
