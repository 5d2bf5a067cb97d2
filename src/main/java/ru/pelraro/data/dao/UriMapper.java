/*
 * Builds account-scoped content URIs and maps any provider URI back to its table name and MIME
 * type. Both getResourceName and getType find the resource segment through resourceIndex: position
 * 2 after account/<account>, otherwise position 0. A further segment after the resource marks a
 * single item.
 */
package ru.pelraro.data.dao;

import android.net.Uri;

import java.util.List;

/**
 * Builds the content URIs of the mail provider and tells the MIME type of a URI:
 * content://<authority>/account/<account>/<resource>[/<id>] or content://<authority>/<resource>[/<id>]
 * give vnd.android.cursor.dir (or .item with an id)/vnd.<authority>.<resource name>.
 */
public class UriMapper {

    public static final String AUTHORITY = "com.my.mailbox.content";
    private static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/account");
    /**
     * This account segment stands for every account.
     */
    private static final String ANY_ACCOUNT = "any";
    private static final String FOLDER_PATH = "folder";
    private static final String FILTERS_PATH = "filters";

    private UriMapper() {
    }

    public static Uri getFolderContentUri() {
        return getFolderContentUri(ANY_ACCOUNT);
    }

    public static Uri getFolderContentUri(String account) {
        return Uri.withAppendedPath(ACCOUNT_URI, account + '/' + FOLDER_PATH);
    }

    public static Uri getFilterContentUri() {
        return getFilterContentUri(ANY_ACCOUNT);
    }

    public static Uri getFilterContentUri(String login) {
        return Uri.withAppendedPath(ACCOUNT_URI, login + '/' + FILTERS_PATH);
    }

    /**
     * The resource (table) a URI names, with the path aliases of the entities resolved; null when
     * it names none.
     */
    public static String getResourceName(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int index = resourceIndex(segments);
        // An empty path, or account/<name> with nothing after it, names no resource.
        if (index >= segments.size()) {
            return null;
        }
        String name = segments.get(index);
        // Path aliases map to their table names; any other segment is used as the table name as
        // written.
        if ("thread_representation".equals(name)) {
            return "mail_thread_representation";
        } else if (FILTERS_PATH.equals(name)) {
            return "filters_table";
        }
        return name;
    }

    public static String getType(Uri uri) {
        String name = getResourceName(uri);
        if (name == null) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        // For account/any/folder/5 the index is 2 and there are four segments, so the URI is an
        // item: vnd.android.cursor.item/vnd.<authority>.folder. account/any/folder gives the dir
        // type instead.
        boolean item = segments.size() > resourceIndex(segments) + 1;
        return (item ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.") + uri.getAuthority() + '.' + name;
    }

    private static int resourceIndex(List<String> segments) {
        // Only a first segment equal to "account" moves the resource index to 2.
        return !segments.isEmpty() && "account".equals(segments.get(0)) ? 2 : 0;
    }
}
