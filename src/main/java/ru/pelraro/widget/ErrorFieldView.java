/*
 * Shows the error state through the activated flag, which a ViewGroup also passes on to its
 * children so that state-based drawables can react. It names the field by its content description,
 * or else by the text of its first TextView child.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A form field with a title that can show that its value is wrong: in the error state the view is
 * activated, which its background and children show.
 */
public class ErrorFieldView extends LinearLayout {

    public ErrorFieldView(Context context) {
        super(context);
    }

    public ErrorFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setErrorVisible(boolean visible) {
        setActivated(visible);
    }

    /**
     * The content description if there is one, else the text of the first text child.
     */
    public String getTitle() {
        // A set content description wins even when it is empty.
        if (getContentDescription() != null) {
            return getContentDescription().toString();
        }
        // Only direct children are searched, so a TextView nested inside another layout is not
        // found. An EditText is also a TextView, so whichever of them comes first supplies the
        // title.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }
        }
        return "";
    }
}
