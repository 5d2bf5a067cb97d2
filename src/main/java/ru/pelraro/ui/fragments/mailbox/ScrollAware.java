/*
 * Lets callers add and remove listeners that get onShown and onHidden calls, and ask whether the
 * feature is enabled.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;

public interface ScrollAware {

    void addListener(@NonNull ScrollListener listener);

    void removeListener(@NonNull ScrollListener listener);

    boolean isEnabled();

    interface ScrollListener {

        void onShown();

        void onHidden();
    }
}
