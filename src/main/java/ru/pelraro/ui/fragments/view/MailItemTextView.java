package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of a mail list row (sender, subject).
 */
public class MailItemTextView extends TextView {

    public MailItemTextView(Context context) {
        super(context);
    }

    public MailItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailItemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
