/*
 * Wraps a MimeMessage so that writing it out reports progress. Each writeTo call routes the bytes
 * through a ProgressStream, which forwards them unchanged and, after every write, sends observers
 * a ProgressData holding the running byte total. Observers live in an ObserverList and are
 * notified through reportProgress, which notifyObservers also uses.
 */
package ru.pelraro.data.cmd.imap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand.ProgressData;
import ru.pelraro.mailbox.cmd.MailboxObservable;
import ru.pelraro.mailbox.cmd.ProgressListener;

class ObservableMessage extends MimeMessageWrapper implements MailboxObservable {

    private final MailboxObservable<ProgressData> observers = new ObserverList<>();
    /**
     * Shared by every ProgressStream of this instance and never reset, so a second writeTo
     * continues counting from the previous total.
     */
    private final AtomicLong bytesWritten = new AtomicLong();

    @Override
    public void notifyObservers(Object arg) {
        // The argument must be a ProgressData, or the cast throws.
        reportProgress((ProgressData) arg);
    }

    public ObservableMessage(MimeMessage message) {
        super(message);
    }

    @Override
    public void writeTo(OutputStream os, String[] ignoreList) throws IOException, MessagingException {
        super.writeTo(new ProgressStream(os), ignoreList);
    }

    @Override
    public void writeTo(OutputStream os) throws IOException, MessagingException {
        super.writeTo(new ProgressStream(os));
    }

    @Override
    public void addObserver(ProgressListener observer) {
        observers.addObserver(observer);
    }

    @Override
    public void removeObserver(ProgressListener observer) {
        observers.removeObserver(observer);
    }

    @Override
    public List<ProgressListener<ProgressData>> getObservers() {
        return observers.getObservers();
    }

    public void reportProgress(final ProgressData progressData) {
        observers.notifyObservers(progressData);
    }

    private class ProgressStream extends OutputStream {

        private final OutputStream delegate;

        public ProgressStream(OutputStream delegate) {
            this.delegate = delegate;
        }

        @Override
        public void close() throws IOException {
            delegate.close();
        }

        @Override
        public void flush() throws IOException {
            delegate.flush();
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            delegate.write(buffer);
            // The bytes are counted only after the delegate write returns, so a write that throws
            // reports nothing. Each overload forwards straight to the delegate rather than to
            // another overload, so no byte is counted twice.
            addBytes(buffer.length);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            delegate.write(buffer, offset, count);
            addBytes(count);
        }

        @Override
        public void write(int oneByte) throws IOException {
            delegate.write(oneByte);
            addBytes(1);
        }

        private void addBytes(int count) {
            // Writes of 100 and then 50 bytes report totals of 100 and then 150.
            reportProgress(new ProgressData(bytesWritten.addAndGet(count), null));
        }
    }
}
