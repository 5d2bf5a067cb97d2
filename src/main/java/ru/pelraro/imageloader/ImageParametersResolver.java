/*
 * Thin wrapper over a ContentResolver bound to one base URI. Calls without an id act on the whole
 * collection, and calls with an id act on the single item addressed by appending that id to the
 * base URI.
 */
package ru.pelraro.imageloader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

public class ImageParametersResolver {

    private final ContentResolver resolver;
    private final Uri baseUri;

    public ImageParametersResolver(ContentResolver resolver, Uri baseUri) {
        this.resolver = resolver;
        this.baseUri = baseUri;
    }

    public int update(String id, ContentValues values) {
        return resolver.update(buildPathUri(id), values, null, null);
    }

    public Uri insert(ContentValues values) {
        return resolver.insert(baseUri, values);
    }

    public final int delete(String where, String[] selectionArgs) {
        return resolver.delete(baseUri, where, selectionArgs);
    }

    public final int delete(String id, String where, String[] selectionArgs) {
        return resolver.delete(buildPathUri(id), where, selectionArgs);
    }

    @Nullable
    public Cursor query(@Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return resolver.query(baseUri, projection, selection, selectionArgs, sortOrder);
    }

    @Nullable
    public Cursor query(String id, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return resolver.query(buildPathUri(id), projection, selection, selectionArgs, sortOrder);
    }

    /**
     * The id becomes one extra path segment, so id "12345" yields the base URI followed by
     * "/12345"; appendPath encodes characters that a path segment may not contain.
     */
    private Uri buildPathUri(String id) {
        return baseUri.buildUpon().appendPath(id).build();
    }
}
