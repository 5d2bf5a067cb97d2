package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar of an account.
 */
public class AccountImageView extends RoundedImageView {

    public AccountImageView(Context context) {
        super(context);
    }

    public AccountImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
