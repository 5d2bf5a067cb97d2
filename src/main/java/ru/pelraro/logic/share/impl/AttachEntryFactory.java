/*
 * Static helpers only. The path methods check each path on disk and build a local-file entry from
 * the file's size and name. They skip anything that is not a regular file or is already attached.
 * The cloud method gathers the uris from a picker result and, through fromContentUri, asks the
 * content resolver for each one's display name and size. ShareParametersParser in this package
 * also uses fromContentUri.
 */
package ru.pelraro.logic.share.impl;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.logic.content.MailAttachEntryCloud;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryLocalFile;

/**
 * Makes attachments of a new letter from what the pickers return: paths of local files, or
 * content uris of files picked in the cloud app.
 */
public final class AttachEntryFactory {

    private AttachEntryFactory() {
    }

    public static List<MailAttacheEntry> fromPathList(@Nullable List<String> paths) {
        // A null list counts as empty, and no entry counts as already attached.
        return fromPaths(paths != null ? paths : new ArrayList<String>(), new ArrayList<MailAttacheEntry>());
    }

    /**
     * The raw collection is copied into a string list without a check. An element that is not a
     * String throws ClassCastException only when fromPaths reads it.
     */
    @SuppressWarnings("unchecked")
    public static List<MailAttacheEntry> fromFileSet(@Nullable Collection paths) {
        return fromPaths(paths != null ? new ArrayList<String>(paths) : new ArrayList<String>(), new ArrayList<MailAttacheEntry>());
    }

    /**
     * One attachment per existing file; a file already among the given attachments is not added
     * twice.
     */
    public static List<MailAttacheEntry> fromPaths(Collection<String> paths, List<? extends MailAttacheEntry> existing) {
        // Only the new entries are returned, and the existing list is only read. Duplicates within
        // paths are not caught: the same path twice gives two entries.
        List<MailAttacheEntry> entries = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            // isFile is false for a missing path, a folder or a file the app cannot see, so such
            // paths drop out without an error.
            if (!file.isFile() || isAttached(file, existing)) {
                continue;
            }
            // The size is read at this moment; a file that changes later keeps the old length in
            // its entry.
            entries.add(new MailAttacheEntryLocalFile(file.length(), file.getName(), Uri.fromFile(file)));
        }
        return entries;
    }

    /**
     * The files the cloud picker returned, as the intent's data or clip data.
     */
    public static List<MailAttacheEntry> fromCloud(Context context, @Nullable Intent data) {
        List<MailAttacheEntry> entries = new ArrayList<>();
        if (data == null) {
            return entries;
        }
        List<Uri> uris = new ArrayList<>();
        // When clip data is present, the single data uri is not read, so a result that carries
        // both gives only the clip items.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                // Clip items that carry text or an intent but no uri are skipped.
                if (clipData.getItemAt(i).getUri() != null) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // Each uri costs one content resolver query, so three picked files mean three queries.
            entries.add(fromContentUri(context, uri, true));
        }
        return entries;
    }

    /**
     * An attachment of a content uri, named and sized as its provider tells (else the uri's last
     * path segment and 0): a cloud one, or a local file.
     */
    static MailAttacheEntry fromContentUri(Context context, Uri uri, boolean cloud) {
        // These defaults stay when the provider gives no row or column: size 0, and the uri's last
        // path segment as the name, which is null for a uri without a path.
        long size = 0L;
        String name = uri.getLastPathSegment();
        // A null projection asks for all columns. A null cursor keeps the defaults. An exception
        // from the query, such as a denied permission, is not caught here and reaches the caller.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                // Only the first row is read.
                if (cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    // getColumnIndex returns -1 for a missing column, hence the >= 0 checks. A
                    // null value also keeps the default.
                    if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                        name = cursor.getString(nameIndex);
                    }
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                        size = cursor.getLong(sizeIndex);
                    }
                }
            } finally {
                // Closed in finally, so a failed read does not leak the cursor.
                cursor.close();
            }
        }
        // The flag picks only the entry class; the same name, size and uri go to either one.
        return cloud ? new MailAttachEntryCloud(size, name, uri) : new MailAttacheEntryLocalFile(size, name, uri);
    }

    private static boolean isAttached(File file, List<? extends MailAttacheEntry> existing) {
        for (MailAttacheEntry entry : existing) {
            // Paths are compared as absolute path strings, so two spellings of one file, for
            // example through a symbolic link, count as different files.
            if (file.getAbsolutePath().equals(entry.getFilePath())) {
                return true;
            }
        }
        return false;
    }
}
