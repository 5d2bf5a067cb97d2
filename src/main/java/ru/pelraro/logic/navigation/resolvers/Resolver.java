/*
 * Maps a URL to a Segue, and implementations return null when they do not handle that URL.
 */
package ru.pelraro.logic.navigation.resolvers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.logic.navigation.Segue;

public interface Resolver {
    @Nullable
    Segue resolve(@NonNull String url);
}
