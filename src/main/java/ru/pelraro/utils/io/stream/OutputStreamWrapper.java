/*
 * Forwards every write to a caller-supplied ByteArrayOutputStream, so the caller's buffer sees the
 * same bytes. toInputStream then gives those bytes back for reading.
 */
package ru.pelraro.utils.io.stream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes to an in-memory buffer and then reads back what was written.
 */
public class OutputStreamWrapper extends OutputStream {
    private final ByteArrayOutputStream mBuffer;

    public OutputStreamWrapper(ByteArrayOutputStream buffer) {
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

    /**
     * The bytes written so far, to read.
     */
    public InputStream toInputStream() throws IOException {
        // toByteArray copies the buffer, so bytes written after this call are not seen by the
        // returned stream, and each call starts reading from the first byte.
        return new ByteArrayInputStream(mBuffer.toByteArray());
    }

    @Override
    public void close() throws IOException {
        // Closing a ByteArrayOutputStream has no effect, so writes and toInputStream still work
        // after close.
        mBuffer.close();
    }
}
