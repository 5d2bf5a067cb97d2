/*
 * A single callback that takes an object and a Bundle of saved state.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;

/**
 * Binds an object together with its saved state.
 */
public interface SavedStateBinder<T> {

    void bind(T param, Bundle state);

}
