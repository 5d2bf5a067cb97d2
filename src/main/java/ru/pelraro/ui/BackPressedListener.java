package ru.pelraro.ui;

/**
 * A screen part that may handle the back key before its activity does.
 */
public interface BackPressedListener {

    /**
     * @return true when the press was handled here
     */
    boolean onBackPressed();
}
