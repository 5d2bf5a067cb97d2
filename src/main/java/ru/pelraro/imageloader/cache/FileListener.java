/*
 * Callback a bitmap pool calls for each image file it writes.
 */
package ru.pelraro.imageloader.cache;

import java.io.File;

/**
 * Told when a bitmap pool has written an image file.
 */
public interface FileListener {

    void onFileSaved(File f);
}
