/*
 * A plain mutable token record. It holds a kind, start and end line and column, the matched text,
 * and a link to the next token. toString gives only the text.
 */
package ru.pelraro.logic.markdown;

/**
 * A token of the markdown input with its position; kind 0 is the end of input.
 */
public class Token {

    public static final int EOF = 0;

    public int kind;
    public int beginLine;
    public int beginColumn;
    public int endLine;
    public int endColumn;
    public String image;
    public Token next;

    public Token() {
    }

    public Token(int kind, String image) {
        this.kind = kind;
        this.image = image;
    }

    @Override
    public String toString() {
        return image;
    }
}
