/*
 * Works as an InputFilter. A first pass only looks for a rejected character, so ordinary input is
 * never copied; only then is the changed range copied and cleaned.
 */
package ru.pelraro.uikit.utils;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Keeps control characters (other than line breaks and tabs) out of typed or pasted text.
 */
public class TextInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean clean = true;
        for (int i = start; i < end; i++) {
            if (isRejected(source.charAt(i))) {
                clean = false;
                break;
            }
        }
        if (clean) {
            // null keeps the text as it came
            return null;
        }
        // Copying into a SpannableStringBuilder keeps any spans the pasted text carries.
        SpannableStringBuilder result = new SpannableStringBuilder(source, start, end);
        // Walking from the end keeps deletions from shifting characters still to be checked; for
        // example, "a\r\nb" becomes "a\nb".
        for (int i = result.length() - 1; i >= 0; i--) {
            if (isRejected(result.charAt(i))) {
                result.delete(i, i + 1);
            }
        }
        return result;
    }

    private static boolean isRejected(char c) {
        return Character.isISOControl(c) && c != '\n' && c != '\t';
    }
}
