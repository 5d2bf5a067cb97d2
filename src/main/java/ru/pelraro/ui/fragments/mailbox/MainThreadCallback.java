/*
 * Callback for a submit click; implementations are annotated to run on the main thread.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.MainThread;

public interface MainThreadCallback {
    @MainThread
    void onSubmitClick();
}
