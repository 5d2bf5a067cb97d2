/*
 * Holds an optional ValueChecker and asks it whether the checked button id is acceptable. With no
 * checker, every choice passes, including no choice at all.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import ru.pelraro.registration.ui.ValueChecker;

/**
 * A radio group whose choice (the checked button id, -1 for none) is checked by a validator.
 */
public class RadioGroupField extends RadioGroup {

    private ValueChecker<Integer> valueChecker;

    public RadioGroupField(Context context) {
        super(context);
    }

    public RadioGroupField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValueChecker(ValueChecker<Integer> valueChecker) {
        this.valueChecker = valueChecker;
    }

    /**
     * True when there is no checker or the checked id passes it.
     */
    public boolean checkValue() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, so the checker receives -1
        // for an empty choice, boxed to an Integer.
        return valueChecker == null || valueChecker.isValid(getContext(), getCheckedRadioButtonId());
    }
}
