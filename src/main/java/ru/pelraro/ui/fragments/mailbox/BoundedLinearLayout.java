/*
 * Caps the width of a LinearLayout on wide screens. If the offered width exceeds
 * max_screen_width_for_match_parent_footer, it measures at exactly footer_card_width; otherwise it
 * measures as given.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.my.mail.R;

/**
 * Layout whose width is limited to the footer card width on wide screens.
 */
public class BoundedLinearLayout extends LinearLayout {

    public BoundedLinearLayout(Context context) {
        super(context);
    }

    public BoundedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BoundedLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screen_width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the size of the spec is compared, so an UNSPECIFIED spec of size 0 is never capped.
        // The cap uses EXACTLY even if the parent offered AT_MOST, and the height spec is passed
        // through unchanged.
        if (screen_width > getContext().getResources().getDimensionPixelSize(R.dimen.max_screen_width_for_match_parent_footer)) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(getContext().getResources().getDimensionPixelSize(R.dimen.footer_card_width), MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
