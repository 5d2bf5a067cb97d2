/*
 * Is the counting base for source streams. Each subclass chooses what it places under the filter,
 * and the nested CountingInputStream adds up only the bytes actually taken from the wrapped
 * source, whether read or skipped.
 */
package ru.pelraro.utils.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that counts the bytes that came from the source it wraps (the network traffic).
 */
public abstract class StatisticalInputStream extends FilterInputStream {

    protected StatisticalInputStream(InputStream in) {
        super(in);
    }

    public abstract long getBytesRead();

    /**
     * Counts what passes through it.
     */
    static class CountingInputStream extends FilterInputStream {
        private long mCount;

        CountingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            // -1 marks the end of the stream and is not a byte, so it is not counted.
            if (b != -1) {
                mCount++;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int read = super.read(b, off, len);
            // Only positive results count. -1 at the end and 0 for an empty request add nothing.
            if (read > 0) {
                mCount += read;
            }
            return read;
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = super.skip(n);
            // Skipped bytes are counted too, since they were consumed from the source.
            mCount += skipped;
            return skipped;
        }

        long getCount() {
            return mCount;
        }
    }
}
