/*
 * Thin wrappers over the platform Environment and StatFs for the external storage state and the
 * free bytes of a directory's file system.
 */
package ru.pelraro.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * The state and free space of storage.
 */
public class StorageUtils {

    private StorageUtils() {
    }

    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    /**
     * Bytes available to the app on the file system holding the directory.
     */
    public static long getAvailableSpace(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes();
    }
}
