/*
 * A screen that gets ad data through AdsDataListener and can be told to show its content.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.ui.fragments.adapter.AdsDataListener;

public interface InterstitialsView extends AdsDataListener {
    /**
     * Called when content is ready to be displayed.
     */
    void showContent();
}
