/*
 * A text field whose checkValue passes its current text to the ValueChecker set on it. It passes
 * outright when no checker is set.
 */
package ru.pelraro.registration.ui;

import android.content.Context;
import android.util.AttributeSet;

import ru.pelraro.uikit.view.FontEditText;

/**
 * A text field of the registration form that checks its text with a ValueChecker.
 */
public class CheckableEditText extends FontEditText implements Checkable {

    private ValueChecker<String> mValueChecker;

    public CheckableEditText(Context context) {
        super(context);
    }

    public CheckableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setValueChecker(ValueChecker<String> valueChecker) {
        mValueChecker = valueChecker;
    }

    @Override
    public boolean checkValue() {
        // String.valueOf turns the Editable into a plain String for the checker.
        return mValueChecker == null || mValueChecker.isValid(getContext(), String.valueOf(getText()));
    }
}
