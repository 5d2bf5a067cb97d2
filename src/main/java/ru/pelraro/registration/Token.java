/*
 * Wraps one token's string value; get returns it unchanged, null included.
 */
package ru.pelraro.registration;

/**
 * A piece of an entered text: a run of plain characters or one emoji.
 */
public class Token {

    private final String mValue;

    public Token(String value) {
        mValue = value;
    }

    public String get() {
        return mValue;
    }
}
