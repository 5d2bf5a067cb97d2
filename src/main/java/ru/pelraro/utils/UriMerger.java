/*
 * Rebuilds the base URI's query with the extra URI taking over any shared parameter names, keeping
 * the base's path and fragment.
 */
package ru.pelraro.utils;

import android.net.Uri;

/**
 * Adds the query parameters of one URI to another, e.g. platform parameters to a tracking URL.
 */
public class UriMerger {

    private UriMerger() {
    }

    /**
     * The base URI with the extra URI's query parameters appended (a name that the base already
     * has is replaced).
     */
    public static Uri merge(Uri base, Uri extra) {
        Uri.Builder builder = base.buildUpon().clearQuery();
        for (String name : base.getQueryParameterNames()) {
            // Base parameters whose name the extra URI also has are left out, all their values
            // included, e.g. base ?a=1&b=2 and extra ?b=3&c=4 give ?a=1&b=3&c=4.
            if (!extra.getQueryParameterNames().contains(name)) {
                for (String value : base.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        for (String name : extra.getQueryParameterNames()) {
            for (String value : extra.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        return builder.build();
    }
}
