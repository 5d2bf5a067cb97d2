/*
 * Defines an output stream whose written bytes can then be read back. It comes with an in-memory
 * implementation that forwards writes to a supplied buffer and copies that buffer when a reader is
 * asked for.
 */
package ru.pelraro.utils.streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An output stream whose written bytes can then be read as an input stream.
 */
public abstract class ReadableOutputStream extends OutputStream {

    public abstract InputStream toInputStream() throws IOException;

    /**
     * Keeps the bytes in memory.
     */
    public static class ByteArrayReadableOutputStream extends ReadableOutputStream {
        private final ByteArrayOutputStream mBuffer;

        public ByteArrayReadableOutputStream(ByteArrayOutputStream buffer) {
            mBuffer = buffer;
        }

        @Override
        public void write(int b) {
            mBuffer.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            mBuffer.write(b, off, len);
        }

        @Override
        public InputStream toInputStream() {
            // Each call copies the current bytes, so every returned stream starts at the first
            // byte and ignores later writes.
            return new ByteArrayInputStream(mBuffer.toByteArray());
        }

        @Override
        public void close() throws IOException {
            // Closing a ByteArrayOutputStream has no effect, so toInputStream still works after
            // close.
            mBuffer.close();
        }
    }
}
