/*
 * Discards every byte written and keeps a running total. A single write adds one, and an array
 * write adds len without reading the array. getByteCount and getCount both return that same total.
 */
package ru.pelraro.utils.io;

import java.io.OutputStream;

/**
 * An output stream that keeps nothing and only counts the bytes written to it.
 */
public class ByteCounter extends OutputStream {
    private long mCount;

    @Override
    public void write(int b) {
        mCount++;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        mCount += len;
    }

    public long getByteCount() {
        return mCount;
    }

    public long getCount() {
        return mCount;
    }
}
