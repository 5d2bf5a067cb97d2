/*
 * A single shared converter maps each character by its position in two parallel layout strings, in
 * either direction.
 */
package ru.pelraro.utils;

/**
 * Retypes text as if it had been typed with the other keyboard layout, Latin (QWERTY) and Russian
 * (JCUKEN): "ghbdtn" gives "привет" and "руддщ" gives "hello", so a search finds what was typed
 * with the wrong layout on. Other characters are kept.
 */
public final class TextConverter {

    private static final TextConverter INSTANCE = new TextConverter();

    /**
     * LATIN and CYRILLIC pair by index, the key at a position in one with the key at the same
     * position in the other, so they must stay the same length and order.
     */
    private static final String LATIN = "qwertyuiop[]asdfghjkl;'zxcvbnm,.`QWERTYUIOP{}ASDFGHJKL:\"ZXCVBNM<>~";
    private static final String CYRILLIC = "йцукенгшщзхъфывапролджэячсмитьбюёЙЦУКЕНГШЩЗХЪФЫВАПРОЛДЖЭЯЧСМИТЬБЮЁ";

    private TextConverter() {
    }

    public static TextConverter getInstance() {
        return INSTANCE;
    }

    public String convert(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int latin = LATIN.indexOf(c);
            int cyrillic = CYRILLIC.indexOf(c);
            if (latin >= 0) {
                // E.g. 'g' sits at index 16 of LATIN, so it becomes 'п', index 16 of CYRILLIC.
                result.append(CYRILLIC.charAt(latin));
            } else if (cyrillic >= 0) {
                result.append(LATIN.charAt(cyrillic));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
