/*
 * Exposes an optional AccessDeniedListener, so callers must handle a null result.
 */
package ru.pelraro.logic.content;

import android.support.annotation.Nullable;

public interface AccessProvider {

    @Nullable
    AccessDeniedListener getAuthenticator();
}
