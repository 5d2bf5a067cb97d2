/*
 * isEnabled gates image loading; each added listener hears onEnabled or onDisabled when that
 * answer changes, until the listener is removed.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;

/**
 * Says whether the images of a letter may load now, and tells its listeners when that changes.
 */
public interface LoadingModeManager {

    boolean isEnabled();

    void addListener(@NonNull LoadingModeListener listener);

    void removeListener(@NonNull LoadingModeListener listener);

    interface LoadingModeListener {
        void onEnabled();

        void onDisabled();
    }
}
