/*
 * Walks the string once, collecting plain characters into a run. Whenever EmojiParser finds an
 * emoji, the run so far becomes a token and the emoji becomes a token of its own.
 */
package ru.pelraro.registration.utils;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.registration.EmojiRepresentation;
import ru.pelraro.registration.Token;

/**
 * Splits a text into runs of plain characters and single emoji, so that a check never sees half
 * of an emoji.
 */
public class TokenParser {

    private TokenParser() {
    }

    public static List<Token> parse(String source) {
        List<Token> tokens = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        int i = 0;
        while (i < source.length()) {
            char c = source.charAt(i);
            // Only surrogate characters are checked as possible emoji starts.
            EmojiRepresentation emoji = CharactersUtils.isSurrogate(c) ? EmojiParser.getNextEmojiRepresentation(source, i) : null;
            // An emoji with no chars would not move i forward, so it is treated as a plain
            // character instead. If a two-char emoji is found at index 2 of a five-char text, the
            // result is the first two chars, the emoji, and the last char.
            if (emoji != null && emoji.getChars().length > 0) {
                if (run.length() > 0) {
                    tokens.add(new Token(run.toString()));
                    run.setLength(0);
                }
                tokens.add(new Token(new String(emoji.getChars())));
                i += emoji.getChars().length;
            } else {
                run.append(c);
                i++;
            }
        }
        // Flushes the last run; an empty source gives an empty list.
        if (run.length() > 0) {
            tokens.add(new Token(run.toString()));
        }
        return tokens;
    }
}
