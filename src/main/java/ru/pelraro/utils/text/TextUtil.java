/*
 * Keeps only the digit characters of a text, in order. A null text throws NullPointerException.
 */
package ru.pelraro.utils.text;

/**
 * Text helpers.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /**
     * The digits of the text in their order, e.g. "12m" gives "12"; "" when there are none.
     */
    public static String extractDigits(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Character.isDigit accepts any Unicode decimal digit, not only 0 to 9, so digits from
            // other scripts are kept as they are.
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        return digits.toString();
    }
}
