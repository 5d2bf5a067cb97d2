/*
 * Message wrapper whose writes go through a byte-counting stream. Writes pass freely until the
 * running count reaches the size the message reports. After that, each write goes through only if
 * a waiter built from maxBytes returns true from await, and is dropped otherwise.
 */
package ru.pelraro.data.cmd.imap;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import ru.pelraro.data.cmd.MinIntervalWaiter;
import ru.pelraro.data.cmd.Waiter;

class SizeLimitedMimeMessage extends ObservableMessage {
    private final long maxBytes;

    SizeLimitedMimeMessage(MimeMessage orig, long maxBytes) {
        super(orig);
        this.maxBytes = maxBytes;
    }

    @Override
    public void writeTo(OutputStream os, String[] ignoreList) throws IOException, MessagingException {
        // Both writeTo overloads wrap the target, so every write path is counted.
        super.writeTo(new LimitingOutputStream(os), ignoreList);
    }

    @Override
    public void writeTo(OutputStream os) throws IOException, MessagingException {
        super.writeTo(new LimitingOutputStream(os));
    }

    private class LimitingOutputStream extends OutputStream {

        private final OutputStream out;
        private long written;
        /**
         * Taken from getSize(), which returns an int, so it is held as an int even though the
         * count is a long.
         */
        private final int limit;
        /**
         * A fresh waiter is made for each stream, so each writeTo call starts its own timing.
         */
        private final Waiter counter = new MinIntervalWaiter(maxBytes);

        private LimitingOutputStream(final OutputStream out) throws MessagingException {
            this.out = out;
            this.written = 0;
            limit = getSize();
            // The waiter is marked once, when the stream is created, before any byte is written.
            counter.mark();
        }


        @Override
        public void write(final int oneByte) throws IOException {
            if (checkLimit(1)) {
                out.write(oneByte);
            }
        }

        @Override
        public void write(final byte[] buffer, final int offset, final int length) throws IOException {
            if (checkLimit(length)) {
                out.write(buffer, offset, length);
            }
        }

        @Override
        public void write(final byte[] buffer) throws IOException {
            if (checkLimit(buffer.length)) {
                out.write(buffer);
            }
        }

        private boolean checkLimit(int count) {
            // The count grows even when a write is dropped. Example: with a limit of 1000 and 900
            // bytes written, a 200-byte buffer brings the count to 1100, so the waiter decides
            // this write and every one after it.
            written += count;
            return written < limit || counter.await();
        }
    }
}
