package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

/**
 * Receives the context that is attached to it.
 */
public interface ContextAware {
    void attachContext(Context attachContext);
}
