/*
 * Keeps one encoded string at a time in current, with position as the next byte to return. fill
 * moves on through the iterator until some bytes remain, and both read methods go through it, so
 * strings are encoded lazily and in order.
 */
package ru.pelraro.utils.stream;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;

/**
 * Reads the strings one after another, each encoded in the given charset, with nothing between
 * them. A string is encoded only when the reading reaches it, so long logs are not held twice.
 */
public class StringInputStream extends InputStream {

    private static final byte[] EMPTY = new byte[0];

    private final Iterator<String> strings;
    private final Charset charset;
    private byte[] current = EMPTY;
    private int position;

    public StringInputStream(Iterable<String> strings, Charset charset) {
        this.strings = strings.iterator();
        this.charset = charset;
    }

    @Override
    public int read() {
        if (!fill()) {
            return -1;
        }
        // The & 0xff turns the signed byte into the range 0 to 255, so a byte such as -1 is not
        // mistaken for the end of the stream.
        return current[position++] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        // A zero-length request returns 0 even at the end of the data, as InputStream requires.
        if (length == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        // One call never crosses into the next string; for example, 10 bytes requested with 3 left
        // gives 3, and callers read again for more.
        int count = Math.min(length, current.length - position);
        System.arraycopy(current, position, buffer, offset, count);
        position += count;
        return count;
    }

    /**
     * @return false when every string has been read
     */
    private boolean fill() {
        // A loop rather than a single check, so empty and null strings are skipped. With the
        // strings "", null and "ab", the first two become EMPTY and the loop moves on to encode
        // "ab".
        while (position >= current.length) {
            if (!strings.hasNext()) {
                return false;
            }
            String next = strings.next();
            current = next == null ? EMPTY : next.getBytes(charset);
            position = 0;
        }
        return true;
    }
}
