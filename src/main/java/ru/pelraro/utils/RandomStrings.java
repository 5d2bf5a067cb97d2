/*
 * Builds strings by drawing each character independently and uniformly from 62 letters and digits
 * with one shared SecureRandom.
 */
package ru.pelraro.utils;

import java.security.SecureRandom;

/**
 * Random strings of letters and digits, e.g. for ids and boundaries.
 */
public class RandomStrings {
    private static final String SYMBOLS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomStrings() {
    }

    public static String generate(int length) {
        // Length 0 gives an empty string; a negative length makes the StringBuilder constructor
        // throw.
        StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            result.append(SYMBOLS.charAt(RANDOM.nextInt(SYMBOLS.length())));
        }
        return result.toString();
    }
}
