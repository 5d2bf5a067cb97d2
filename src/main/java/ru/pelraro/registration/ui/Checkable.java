/*
 * Lets the registration form ask any field whether its current value passes the checker set on it.
 */
package ru.pelraro.registration.ui;

/**
 * A registration field that checks its own value with a ValueChecker.
 */
public interface Checkable {

    void setValueChecker(ValueChecker<String> valueChecker);

    /**
     * True when there is no checker or the value passes it.
     */
    boolean checkValue();
}
