/*
 * Wraps a MimeMessage and fixes its reported size to the number of bytes its full serialization
 * produces, measured once at construction.
 */
package ru.pelraro.data.cmd.imap;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

class SizeCountingMessage extends MimeMessageWrapper {

    private final int size;

    public SizeCountingMessage(MimeMessage message) throws IOException, MessagingException {
        super(message);
        // The whole message is written to a stream that only counts, so construction costs one
        // full serialization and can throw whatever writeTo throws. Later changes to the message
        // do not change the stored size.
        size = measureSize(message);
    }

    @Override
    public int getSize() {
        return size;
    }

    private int measureSize(MimeMessage message) throws IOException, MessagingException {
        CountingStream s = new CountingStream();
        message.writeTo(s);
        return s.count;
    }

    /**
     * Discards all data. Each write overload adds its own length, and because all three are
     * overridden and none calls another, no byte is counted twice.
     */
    private static class CountingStream extends OutputStream {

        private int count;

        @Override
        public void write(byte[] buffer) throws IOException {
            count += buffer.length;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            count += length;
        }

        @Override
        public void write(int oneByte) throws IOException {
            count++;
        }
    }
}
