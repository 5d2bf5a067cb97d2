/*
 * Implementations must return a non-null AccessorComponent; the annotation documents this, but
 * nothing checks it at runtime.
 */
package ru.pelraro.access;

import android.support.annotation.NonNull;

/**
 * A screen part (fragment, dialog or its data source) whose access events run through one
 * AccessorComponent.
 */
public interface PresenterOwner {

    @NonNull
    AccessorComponent getAccessProvider();
}
