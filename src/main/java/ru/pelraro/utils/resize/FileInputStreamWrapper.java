/*
 * Supplies image data from a local file path; getFilePath lets the resize code reopen the same
 * file and read its EXIF data.
 */
package ru.pelraro.utils.resize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileInputStreamWrapper implements InputStreamWrapper {
    private static final long serialVersionUID = 563241597579946240L;
    private final String mFilePath;

    public FileInputStreamWrapper(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public InputStream openInputStream(Context context) throws FileNotFoundException {
        // The context is unused; a missing file surfaces as FileNotFoundException.
        return new FileInputStream(mFilePath);
    }

    @Override
    public long getSize() {
        // File.length returns 0 for a missing file, so a size ratio computed from this value stays
        // at 1.
        return new File(mFilePath).length();
    }

    @Override
    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode depend only on the path, and both accept a null path.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final FileInputStreamWrapper that = (FileInputStreamWrapper) o;

        if (mFilePath != null ? !mFilePath.equals(that.mFilePath) : that.mFilePath != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return mFilePath != null ? mFilePath.hashCode() : 0;
    }
}
