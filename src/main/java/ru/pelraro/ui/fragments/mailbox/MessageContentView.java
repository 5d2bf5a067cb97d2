/*
 * The callbacks for one load: onLoadingStarted, then showContent, setLoading for a failure, or
 * onAccessDenied.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Nullable;

import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;

/**
 * The screen that shows one letter, told how its loading goes.
 */
public interface MessageContentView {

    void onLoadingStarted();

    /**
     * Either banner may be null, so a letter can be shown with neither.
     */
    void showContent(MailMessageContent content, @Nullable BannersContent topBanner, @Nullable BannersContent bottomBanner);

    /**
     * Loading failed; the flag says whether a retry is possible.
     */
    void setLoading(boolean retryPossible);

    void onAccessDenied();
}
