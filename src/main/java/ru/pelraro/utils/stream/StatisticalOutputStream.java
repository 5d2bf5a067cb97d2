/*
 * Forwards every write to the wrapped stream and adds to the count only after that write returns.
 * A write that throws therefore leaves the count unchanged.
 */
package ru.pelraro.utils.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes the bytes on to the stream it wraps and counts them.
 */
public class StatisticalOutputStream extends FilterOutputStream {
    private long mBytesWritten;

    public StatisticalOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        mBytesWritten++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Writes the array directly. FilterOutputStream's own array write loops over write(int),
        // which would count each byte there and then count it again here.
        out.write(b, off, len);
        mBytesWritten += len;
    }

    public long getBytesWritten() {
        return mBytesWritten;
    }
}
