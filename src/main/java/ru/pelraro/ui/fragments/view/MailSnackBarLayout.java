/*
 * Gives typed access to the message text and the action button of an inflated snack bar layout,
 * looking each one up by id on every call.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.mail.R;

/**
 * The app's own snack bar: a message and one action button.
 */
public class MailSnackBarLayout extends LinearLayout {

    public MailSnackBarLayout(Context context) {
        super(context);
    }

    public MailSnackBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailSnackBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextView getMessageView() {
        // Returns null when the inflated children lack this id; the cast fails if the view found
        // is not a TextView.
        return (TextView) findViewById(R.id.snackbar_text);
    }

    public Button getActionButton() {
        return (Button) findViewById(R.id.snackbar_action);
    }
}
