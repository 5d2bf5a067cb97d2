/*
 * Declares an image source that is Serializable, so it can travel in an Intent. Each
 * openInputStream call opens a new stream from a Context, so callers can read the source more than
 * once, for example bounds first and pixels second.
 */
package ru.pelraro.utils.resize;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * An image source that can be opened again and again (to read its bounds, then to decode it) and
 * passed in an Intent.
 */
public interface InputStreamWrapper extends Serializable {
    InputStream openInputStream(Context context) throws FileNotFoundException;

    long getSize();

    /**
     * The file of the source, or null if it is not a file.
     */
    String getFilePath();
}
