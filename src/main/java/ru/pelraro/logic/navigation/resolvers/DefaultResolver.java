/*
 * Wraps any URL unchanged in a UrlAction. It never returns null, so it fits as a catch-all
 * resolver.
 */
package ru.pelraro.logic.navigation.resolvers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.segues.UrlAction;

public class DefaultResolver extends ResolverBase {
    public DefaultResolver(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public Segue resolve(@NonNull String url) {
        return new UrlAction(url);
    }
}
