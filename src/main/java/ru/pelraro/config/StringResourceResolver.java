/*
 * Looks up a string by resource id, possibly returning null.
 */
package ru.pelraro.config;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

public interface StringResourceResolver {

    @Nullable
    String getString(@StringRes int id);
}
