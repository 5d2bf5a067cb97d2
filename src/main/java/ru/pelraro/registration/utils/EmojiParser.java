/*
 * Extracts the first emoji at or after a char index and returns its UTF-16 chars.
 * getNextEmojiRepresentation takes the first surrogate char as the start. getEmojiEndPosition then
 * grows an inclusive end index over the first surrogate pair, a second flag pair, zero width
 * joiners, variation selectors, skin tone modifiers and surrogate pairs that follow a joiner. When
 * no start or end is found, a warning is logged and null comes back, which getNextEmojiChars turns
 * into an empty array. All positions are char indexes into string.toCharArray(), not code point
 * counts.
 */
package ru.pelraro.registration.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vdurmont.emoji.Fitzpatrick;

import ru.pelraro.registration.EmojiRepresentation;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V,
        logTag = "EmojiParser")
public class EmojiParser {
    private static final Log LOG = Log.getLog(EmojiParser.class);
    private static final int EMOJI_NOT_FOUND = -1;
    private static final char  ZERO_WIDTH_JOINER = (char)0x200d;

    @NonNull
    public static char[] getNextEmojiChars(String string, int start) {
        EmojiRepresentation emojiRepresentation = getNextEmojiRepresentation(string, start);
        if (emojiRepresentation != null) {
            return emojiRepresentation.getChars();
        }
        return new char[0];
    }


    @Nullable
    public static EmojiRepresentation getNextEmojiRepresentation(String string, int start) {
        char[] chars = string.toCharArray();
        // The start is the first surrogate of either kind; if it is a low surrogate, the pair
        // check in getEmojiEndPosition fails and the search ends with null instead of moving on.
        int startPosition = getEmojiStartPosition(chars, start);
        if (startPosition == EMOJI_NOT_FOUND) {
            LOG.w("Start position for emoji not found");
            return null;
        }

        int lastPosition = getEmojiEndPosition(chars, startPosition);
        if (lastPosition == EMOJI_NOT_FOUND) {
            LOG.w("End position for emoji not found");
            return null;
        }

        // The end is inclusive: for a thumbs-up with a skin tone at chars 0..3, the copy has 3 - 0
        // + 1 = 4 chars.
        char[] emojiChar = new char[lastPosition - startPosition + 1];
        for (int i = 0; i < emojiChar.length; i++) {
            emojiChar[i] = chars[startPosition + i];
        }
        return new EmojiRepresentation(emojiChar);
    }

    private static int getEmojiStartPosition(char[] chars, int start) {
        int emojiStartIndex = EMOJI_NOT_FOUND;
        for (int i = start; i < chars.length; i++) {
            if (CharactersUtils.isSurrogate(chars[i])) {
                emojiStartIndex = i;
                break;
            }
        }

        return emojiStartIndex;
    }

    private static int getEmojiEndPosition(char[] chars, int startIndex) {
        // At least two chars must remain from the start, so a lone surrogate at the end of the
        // text yields no emoji.
        if (!CharactersUtils.hasItem(chars, startIndex) || !CharactersUtils.hasItem(chars, startIndex + 1)) {
            LOG.w("Start or next index is not valid");
            return EMOJI_NOT_FOUND;
        }

        if (CharactersUtils.isSurrogate(chars[startIndex]) && Character.isSurrogatePair(chars[startIndex], chars[startIndex + 1])) {

            // A flag is taken as two surrogate pairs, both enclosed alphanumerics, so the end is
            // fixed at start + 3 and clamped to the array end.
            if (isEmojiFlag(chars[startIndex], chars[startIndex + 1])
                    && CharactersUtils.hasItem(chars, startIndex + 3)
                    && Character.isSurrogatePair(chars[startIndex + 2], chars[startIndex + 3])
                    && isEmojiFlag(chars[startIndex + 2], chars[startIndex + 3])) {
                int endIndex = startIndex + 3;
                return endIndex >= chars.length ? chars.length - 1 : endIndex;
            }

            // endIndex always points at the last char already accepted. Trace for D83D DC4D D83C
            // DFFD: endIndex starts at 1. Candidate 2 is not glue, a selector or a symbol, but
            // chars 2 and 3 form a skin tone modifier, so endIndex becomes 3. Candidate 4 is past
            // the end, so 3 is returned.
            int endIndex = startIndex + 1;
            int nextIndex = EMOJI_NOT_FOUND;
            while (endIndex < chars.length) {
                int candidateIndex = endIndex + 1;
                if (!CharactersUtils.hasItem(chars, candidateIndex)) {
                    return endIndex;
                }
                char ch = chars[candidateIndex];
                nextIndex = candidateIndex + 1;
                // joiners, symbols after a joiner and variation selectors continue the emoji
                if (!isGlue(ch) &&
                        (!isGlue(chars[endIndex]) || !CharactersUtils.isMiscellaneousSymbol(ch)) &&
                        !CharactersUtils.isVariationSelector(ch)) {
                    // a skin tone modifier or a surrogate pair after a joiner continues it too
                    if (!CharactersUtils.hasItem(chars, nextIndex) ||
                            !isFitzpatrickScale(ch, chars[nextIndex]) &&
                                    (!isGlue(chars[endIndex]) || !Character.isSurrogatePair(ch, chars[nextIndex]))) {
                        return endIndex;
                    }
                } else {
                    // A joiner, a symbol after a joiner or a variation selector is one char, so
                    // only the candidate is consumed here; the other branch consumes two chars.
                    nextIndex = candidateIndex;
                }
                endIndex = nextIndex;
            }
            return nextIndex;
        }

        LOG.w("Pair with start and next index is not surrogate pair");
        return EMOJI_NOT_FOUND;
    }

    private static boolean isFitzpatrickScale(char first, char second) {
        // A non-null lookup means the two chars form one of the library's skin tone modifiers.
        return Fitzpatrick.fitzpatrickFromUnicode(String.valueOf(first) + second) != null;
    }

    private static boolean isEmojiFlag(char first, char second) {
        return CharactersUtils.isEnclosedAlphanumericSupplement(first, second);
    }

    private static boolean isGlue(char chr) {
        return chr == ZERO_WIDTH_JOINER;
    }

}
