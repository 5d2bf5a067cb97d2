/*
 * A banner row view that adds nothing of its own; each constructor only passes its arguments to
 * AbstractMailsItemView.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The row body of a banner shown among the letters.
 */
public class MailsBannerView extends AbstractMailsItemView {

    public MailsBannerView(Context context) {
        super(context);
    }

    public MailsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MailsBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
