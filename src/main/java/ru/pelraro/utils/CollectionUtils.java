/*
 * toArray gets a presized array, so the strings come back in an array of exactly the collection's
 * size.
 */
package ru.pelraro.utils;

import java.util.Collection;

/**
 * Collection helpers.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static String[] toArray(Collection<String> items) {
        return items.toArray(new String[items.size()]);
    }
}
