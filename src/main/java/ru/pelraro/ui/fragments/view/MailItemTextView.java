/*
 * Switches a text view between bold and normal weight according to an unread flag, keeping the
 * current font family.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of a mail list row (sender, subject): bold while the letter is unread.
 */
public class MailItemTextView extends TextView {

    private boolean unread;

    public MailItemTextView(Context context) {
        super(context);
    }

    public MailItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailItemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUnread(boolean unread) {
        if (this.unread != unread) {
            this.unread = unread;
            // Work happens only when the flag changes. Because the flag starts false, an initial
            // setUnread(false) leaves the typeface from the layout untouched.
            setTypeface(Typeface.create(getTypeface(), unread ? Typeface.BOLD : Typeface.NORMAL));
        }
    }

    public boolean isUnread() {
        return unread;
    }
}
