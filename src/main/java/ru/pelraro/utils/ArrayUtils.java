/*
 * With both arrays present, a new array of the first's runtime type, sized for both, gets the
 * first copied in and the second after it.
 */
package ru.pelraro.utils;

import java.util.Arrays;

/**
 * Array helpers.
 */
public class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * The elements of the first array followed by those of the second; null counts as empty.
     */
    public static <T> T[] concat(T[] first, T[] second) {
        // A null argument returns the other array itself, not a copy.
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
