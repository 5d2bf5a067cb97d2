/*
 * Conversions and view helpers: dpToPx scales by display density and rounds, paddings are read and
 * written as a Rect, and truncate shortens a TextView's text.
 */
package ru.pelraro.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Screen units and view geometry.
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(float dp, Context context) {
        // Rounded to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px, and 1 dp at 1.5
        // gives 2 px because 1.5 rounds up.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * The view's paddings as a rect: left, top, right, bottom.
     */
    public static Rect getPaddingRect(View view) {
        return new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPaddingRect(View view, Rect padding) {
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /**
     * Cuts the view's text to at most maxLength characters, ending a cut text with "…".
     */
    public static void truncate(TextView view, int maxLength) {
        CharSequence text = view.getText();
        if (text != null && text.length() > maxLength) {
            // Keeps maxLength - 1 characters plus the ellipsis, so the result is exactly maxLength
            // long, e.g. "abcdef" with 4 gives "abc…". The text is rebuilt as a String, so any
            // spans are dropped, and with maxLength 0 only "…" is left.
            view.setText(text.subSequence(0, Math.max(0, maxLength - 1)) + "\u2026");
        }
    }

    public static void limitTextLength(TextView view, int maxLength) {
        truncate(view, maxLength);
    }
}
