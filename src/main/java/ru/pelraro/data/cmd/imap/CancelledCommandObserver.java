/*
 * Turns command cancellation into an unchecked exception thrown from inside progress callbacks.
 * The work that reports the progress is aborted at its next update.
 * ImapAppendMessageToFolderCommand attaches it to the message being appended and catches the
 * exception around the append.
 */
package ru.pelraro.data.cmd.imap;

import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ProgressListener;

class CancelledCommandObserver<T extends Command<?,?>> implements ProgressListener{

    private final T command;

    @Override
    public void updateProgress(Object data) {
        // The data must be an UploadAttachmentsCommand.ProgressData, otherwise a
        // ClassCastException is thrown. Apart from that cast, its value is ignored.
        checkCancelled((UploadAttachmentsCommand.ProgressData)data);
    }

    public CancelledCommandObserver(T command) {
        super();
        this.command = command;
    }

    /**
     * The exception is unchecked so it can escape progress callbacks that declare no checked
     * exceptions. It is thrown on the first update after isCancelled turns true.
     */
    public void checkCancelled(UploadAttachmentsCommand.ProgressData data) {
        if(command.isCancelled()) {
            throw new CancelledCommandException("command is cancelled");
        }
    }

    public static class CancelledCommandException extends RuntimeException {
        public CancelledCommandException() {
            super();
        }

        public CancelledCommandException(String detailMessage) {
            super(detailMessage);
        }

        public CancelledCommandException(String message, Throwable cause) {
            super(message, cause);
        }

        public CancelledCommandException(Throwable cause) {
            super(cause);
        }
    }
}
