/*
 * Joins any collection into one string with a comma and a space between items. Each item is turned
 * into text through Android's TextUtils.
 */
package ru.pelraro.utils.collections;

import android.text.TextUtils;

import java.util.Collection;

/**
 * String list helpers.
 */
public final class StringLists {

    private static final String SEPARATOR = ", ";

    private StringLists() {
    }

    /**
     * The items separated by a comma and a space, e.g. "a, b, c".
     */
    public static String join(Collection<?> items) {
        return TextUtils.join(SEPARATOR, items);
    }
}
