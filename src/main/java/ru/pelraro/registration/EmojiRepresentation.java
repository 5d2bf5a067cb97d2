/*
 * Holds an emoji's chars; the array is kept and returned as is, not copied.
 */
package ru.pelraro.registration;

/**
 * The chars of one emoji found in a text.
 */
public class EmojiRepresentation {

    private final char[] mChars;

    public EmojiRepresentation(char[] chars) {
        mChars = chars;
    }

    public char[] getChars() {
        return mChars;
    }
}
