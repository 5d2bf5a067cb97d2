/*
 * Renders a Boolean as "yes" or "no"; a null argument fails on unboxing, and isDefault always
 * reports false.
 */
package ru.pelraro.ui;

import ru.pelraro.analytics.Formatter;

public class BooleanFormatter implements Formatter<Boolean> {
    @Override
    public String format(Boolean b) {
        return b ? "yes" : "no";
    }

    public boolean isDefault() {
        return false;
    }
}
