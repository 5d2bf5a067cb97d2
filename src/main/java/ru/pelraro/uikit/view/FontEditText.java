/*
 * Each constructor applies the regular typeface after super, through FontTextView's shared cache,
 * so a typeface from XML is replaced; updateFont applies it again on demand.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An edit text in the app's regular font; changing the transformation (e.g. showing a password)
 * resets the typeface, so updateFont sets it again.
 */
public class FontEditText extends AppCompatEditText {

    public FontEditText(Context context) {
        super(context);
        updateFont();
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateFont();
    }

    public void updateFont() {
        setTypeface(FontTextView.getTypeface(Fonts.ROBOTO_REGULAR_TTF));
    }
}
