/*
 * Char-level helpers for walking UTF-16 text: membership in three Unicode blocks, a test for any
 * surrogate char, and an upper-bound index check on a char array.
 */
package ru.pelraro.registration.utils;

import android.annotation.TargetApi;
import android.os.Build;

public class CharactersUtils {


    public static boolean isVariationSelector(char ch) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        return block.equals(Character.UnicodeBlock.VARIATION_SELECTORS);
    }

    public static boolean isMiscellaneousSymbol(char ch) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        return block.equals(Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isEnclosedAlphanumericSupplement(char ch1, char ch2) {
        final Character.UnicodeBlock of = Character.UnicodeBlock.of(Character.toCodePoint(ch1, ch2));
        return Character.isSurrogatePair(ch1, ch2) && of != null && of.equals(Character.UnicodeBlock.ENCLOSED_ALPHANUMERIC_SUPPLEMENT);
    }


    public static boolean hasItem(char[] chars, int index){
        // Checks only the upper bound; a negative index returns true.
        return index < chars.length;
    }


    public static boolean isSurrogate(char c) {
        // Adding one makes the bound an int, so this is the inclusive range of high and low
        // surrogates, D800 to DFFF.
        return c >= Character.MIN_SURROGATE && c < (Character.MAX_SURROGATE + 1);
    }

}
