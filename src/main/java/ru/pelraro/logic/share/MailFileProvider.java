/*
 * A FileProvider whose getUri turns a local file into a content URI under the AUTHORITY constant.
 * getUriForFile throws IllegalArgumentException for a file outside the provider's configured
 * roots.
 */
package ru.pelraro.logic.share;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Shares the application's files with other applications as content URIs under the
 * "com.my.mail.fileprovider" authority; the shareable folders are listed in xml/file_paths.
 */
public class MailFileProvider extends FileProvider {

    public static final String AUTHORITY = "com.my.mail.fileprovider";

    /**
     * A content URI for the file that receivers may read once granted the permission.
     */
    public static Uri getUri(Context context, File file) {
        // The application context is taken, so any context may be passed in.
        return getUriForFile(context.getApplicationContext(), AUTHORITY, file);
    }
}
