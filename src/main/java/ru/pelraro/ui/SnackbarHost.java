/*
 * Contract for a host that provides a SnackbarUpdater to callers.
 */
package ru.pelraro.ui;

import ru.pelraro.logic.content.SnackbarUpdater;

public interface SnackbarHost {
    SnackbarUpdater getSnackbarUpdater();
}
