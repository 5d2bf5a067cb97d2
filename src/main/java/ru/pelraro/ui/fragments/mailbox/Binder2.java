package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;

/**
 * Binds an object together with its saved state.
 */
public interface Binder2<T> {

    void bind(T param, Bundle state);

}
