package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round image view that can be shown highlighted (checked) with a mark over the picture.
 */
public class HighlightedRoundedImageView extends RoundedImageView {

    public HighlightedRoundedImageView(Context context) {
        super(context);
    }

    public HighlightedRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightedRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
