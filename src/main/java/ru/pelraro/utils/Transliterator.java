/*
 * Each character is looked up first in toLatin, built from PAIRS, and only a non-Cyrillic one is
 * matched against the Latin groups of toCyrillic, so mixed text is converted letter by letter in
 * both directions. The two tables are not inverses: "э" and "е" both give "e", which comes back as
 * "е", and "ы" and "й" both give "y", which comes back as "й".
 */
package ru.pelraro.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Phonetic transliteration between Russian and Latin letters: Cyrillic text is spelled in Latin
 * letters ("анна" gives "anna"), Latin text in Cyrillic ("anna" gives "анна"). Other characters
 * are kept; the case of each letter is kept.
 */
public final class Transliterator {

    private static final String[][] PAIRS = {
            {"а", "a"}, {"б", "b"}, {"в", "v"}, {"г", "g"}, {"д", "d"}, {"е", "e"}, {"ё", "yo"},
            {"ж", "zh"}, {"з", "z"}, {"и", "i"}, {"й", "y"}, {"к", "k"}, {"л", "l"}, {"м", "m"},
            {"н", "n"}, {"о", "o"}, {"п", "p"}, {"р", "r"}, {"с", "s"}, {"т", "t"}, {"у", "u"},
            {"ф", "f"}, {"х", "kh"}, {"ц", "ts"}, {"ч", "ch"}, {"ш", "sh"}, {"щ", "shch"},
            {"ъ", ""}, {"ы", "y"}, {"ь", ""}, {"э", "e"}, {"ю", "yu"}, {"я", "ya"},
    };

    // Made after PAIRS, which its constructor reads.
    private static final Transliterator INSTANCE = new Transliterator();

    private final Map<Character, String> toLatin = new HashMap<>();
    /**
     * Latin letter groups to Cyrillic, longest groups first.
     */
    private final String[][] toCyrillic = {
            {"shch", "щ"}, {"zh", "ж"}, {"kh", "х"}, {"ts", "ц"}, {"ch", "ч"}, {"sh", "ш"},
            {"yo", "ё"}, {"yu", "ю"}, {"ya", "я"}, {"a", "а"}, {"b", "б"}, {"c", "ц"}, {"d", "д"},
            {"e", "е"}, {"f", "ф"}, {"g", "г"}, {"h", "х"}, {"i", "и"}, {"j", "дж"}, {"k", "к"},
            {"l", "л"}, {"m", "м"}, {"n", "н"}, {"o", "о"}, {"p", "п"}, {"q", "к"}, {"r", "р"},
            {"s", "с"}, {"t", "т"}, {"u", "у"}, {"v", "в"}, {"w", "в"}, {"x", "кс"}, {"y", "й"},
            {"z", "з"},
    };

    private Transliterator() {
        for (String[] pair : PAIRS) {
            // Only lower-case letters are stored; transliterate lowers each character before the
            // lookup and restores the case afterwards.
            toLatin.put(pair[0].charAt(0), pair[1]);
        }
    }

    public static Transliterator getInstance() {
        return INSTANCE;
    }

    public String transliterate(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            char lower = Character.toLowerCase(c);
            // Case is taken from the first character of a group only, e.g. "Sh" and "SH" both give
            // "Ш".
            boolean upper = c != lower;
            String latin = toLatin.get(lower);
            if (latin != null) {
                // Hard and soft signs map to an empty string and are dropped; an upper-case letter
                // capitalizes only the first Latin letter, e.g. "Ж" gives "Zh".
                result.append(upper ? capitalize(latin) : latin);
                i++;
                continue;
            }
            String cyrillic = null;
            int length = 1;
            for (String[] group : toCyrillic) {
                // The match ignores case and takes the first group that fits, which is why longer
                // groups come first: "shchi" gives "щи" rather than "ш" plus "ч" and "и".
                if (text.regionMatches(true, i, group[0], 0, group[0].length())) {
                    cyrillic = group[1];
                    length = group[0].length();
                    break;
                }
            }
            if (cyrillic != null) {
                result.append(upper ? capitalize(cyrillic) : cyrillic);
                i += length;
            } else {
                result.append(c);
                i++;
            }
        }
        return result.toString();
    }

    private static String capitalize(String text) {
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
