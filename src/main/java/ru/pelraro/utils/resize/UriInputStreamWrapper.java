/*
 * Supplies image data from a content URI through the context's ContentResolver. It carries a size
 * supplied by the caller because there is no file to measure.
 */
package ru.pelraro.utils.resize;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class UriInputStreamWrapper implements InputStreamWrapper {
    private static final long serialVersionUID = 9064441861365064837L;
    private final long mSize;
    private final String mUri;

    public UriInputStreamWrapper(String uri, long size) {
        mSize = size;
        mUri = uri;
    }

    @Override
    public InputStream openInputStream(Context context) throws FileNotFoundException {
        // The URI string is parsed again on every open.
        return context.getContentResolver().openInputStream(Uri.parse(mUri));
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public String getFilePath() {
        // With no file path, compressRecursive uses orientation 1 instead of reading EXIF data.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final UriInputStreamWrapper that = (UriInputStreamWrapper) o;

        if (mSize != that.mSize) {
            return false;
        }
        if (mUri != null ? !mUri.equals(that.mUri) : that.mUri != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the long size into an int by XORing its high and low 32 bits, then mixes in the
        // URI hash with the usual multiplier of 31.
        int result = (int) (mSize ^ (mSize >>> 32));
        result = 31 * result + (mUri != null ? mUri.hashCode() : 0);
        return result;
    }
}
