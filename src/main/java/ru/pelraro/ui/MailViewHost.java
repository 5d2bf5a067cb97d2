/*
 * Contract a host provides to MailViewFragment: message events, loaded and ready state, its
 * position, a loading indicator and retry.
 */
package ru.pelraro.ui;

import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

/**
 * @see {@link ru.pelraro.ui.fragments.mailbox.MailViewFragment}
 */
public interface MailViewHost {
    void onMessageEvent(MailViewFragment.GetMessageEvent event);

    boolean isLoaded();

    void showLoading();

    void hideLoading();

    boolean isReady();

    int getPosition();

    void onRetry();
}
