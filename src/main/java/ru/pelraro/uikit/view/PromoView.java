package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The clickable promo banner of the folder list.
 */
public class PromoView extends FrameLayout {

    public PromoView(Context context) {
        super(context);
    }

    public PromoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
