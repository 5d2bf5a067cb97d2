/*
 * Forwards writes to the given ByteArrayOutputStream, so the caller's buffer and this stream's
 * toByteArray both see every byte written.
 */
package ru.pelraro.utils.stream.output;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Receives a compressed image in memory; toByteArray() gives the bytes written.
 */
public class CompressStream extends OutputStream {
    private final ByteArrayOutputStream mBuffer;

    public CompressStream(ByteArrayOutputStream buffer) {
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

    public byte[] toByteArray() {
        // Returns a copy, so later writes do not change an array already handed out.
        return mBuffer.toByteArray();
    }

    @Override
    public void close() throws IOException {
        // Closing a ByteArrayOutputStream has no effect, so the bytes stay available through
        // toByteArray after close.
        mBuffer.close();
    }
}
