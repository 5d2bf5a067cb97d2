/*
 * Holds a process-wide cache of typefaces keyed by font name. It also offers three opt-in
 * behaviours: HTML reading of String text, an underline toggle for the whole text, and alpha
 * feedback on touch. Its constructors set no font; callers or subclasses choose one through
 * getTypeface and setFont.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A text view that takes one of the app's fonts, can read its text as HTML, show links underlined
 * and give touch feedback.
 */
public class FontTextView extends AppCompatTextView {

    /**
     * Shared by all instances; only getTypeface touches it, and that method is synchronized.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private boolean formattingEnabled;

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The typeface of a font from Fonts; the Roboto fonts are the system's sans-serif families.
     */
    public static synchronized Typeface getTypeface(String fontName) {
        Typeface typeface = TYPEFACES.get(fontName);
        if (typeface == null) {
            // Any other name, whether ROBOTO_REGULAR_TTF or an unknown one, gets plain sans-serif.
            typeface = Fonts.FONT_ROBOTO_MEDIUM.equals(fontName)
                    ? Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    : Typeface.create("sans-serif", Typeface.NORMAL);
            TYPEFACES.put(fontName, typeface);
        }
        return typeface;
    }

    public void setFont(Typeface typeface) {
        setTypeface(typeface);
    }

    /**
     * With formatting on, text set afterwards is read as HTML and its links can be clicked.
     */
    public void setFormattingEnabled(boolean enabled) {
        formattingEnabled = enabled;
        if (enabled) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Only String text is parsed, so a Spanned, such as one already built by Html.fromHtml,
        // passes through unchanged. The field is still false while super's constructor sets the
        // initial text.
        if (formattingEnabled && text instanceof String) {
            text = Html.fromHtml((String) text);
        }
        super.setText(text, type);
    }

    public void setLinkStyle(boolean underlined) {
        // Changes only the underline bit and keeps the paint's other flags.
        setPaintFlags(underlined ? getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG
                : getPaintFlags() & ~android.graphics.Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Pressing the view dims it while it is held.
     */
    public void setClickFeedbackEnabled(boolean enabled) {
        setClickable(enabled);
        // Resets alpha so a view left dimmed by an earlier press shows fully.
        setAlpha(1f);
        if (enabled) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
                    int action = event.getActionMasked();
                    // For example, DOWN and MOVE dim to half, while UP, CANCEL and any other
                    // action restore full alpha.
                    v.setAlpha(action == android.view.MotionEvent.ACTION_DOWN || action == android.view.MotionEvent.ACTION_MOVE ? 0.5f : 1f);
                    // Returning false lets the view's own click handling still run.
                    return false;
                }
            });
        } else {
            setOnTouchListener(null);
        }
    }
}
