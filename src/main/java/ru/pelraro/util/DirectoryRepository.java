/*
 * Gives the shared-file directory through a concrete store chosen by the static factory.
 */
package ru.pelraro.util;

import android.content.Context;

import java.io.File;

/**
 * Where files shared with other apps are kept; the application's AppFileStore gives it.
 */
public abstract class DirectoryRepository {

    /**
     * Every caller gets whatever AppFileStore.from returns for the context.
     */
    public static DirectoryRepository from(Context context) {
        return AppFileStore.from(context);
    }

    public abstract File getSharedFileCacheDir();
}
