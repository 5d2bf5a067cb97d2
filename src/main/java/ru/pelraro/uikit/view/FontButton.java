/*
 * Sets the medium typeface after super, so it replaces any typeface from XML; the instance comes
 * from FontTextView's shared cache.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button in the app's medium font.
 */
public class FontButton extends AppCompatButton {

    public FontButton(Context context) {
        super(context);
        setTypeface(FontTextView.getTypeface(Fonts.FONT_ROBOTO_MEDIUM));
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontTextView.getTypeface(Fonts.FONT_ROBOTO_MEDIUM));
    }
}
