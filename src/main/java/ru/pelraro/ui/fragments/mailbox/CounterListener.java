/*
 * Declares two int callbacks; an implementer must handle both, since the interface has no default
 * methods.
 */
package ru.pelraro.ui.fragments.mailbox;

/**
 * Told by the render bridge of a letter's WebView when the body's height has been computed and
 * when the body has finished loading, each time with the height in pixels.
 */
public interface CounterListener {

    void onCounterIncreased(int value);

    void onCounterDecreased(int value);
}
