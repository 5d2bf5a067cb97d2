package ru.pelraro.logic.navigation.resolvers;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Unlike NavigationCallback, this keeps a strong reference to the context for the resolver's
 * lifetime.
 */
public abstract class ResolverBase implements Resolver {

    @NonNull
    private final Context context;

    public ResolverBase(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    protected Context getContext() {
        return this.context;
    }
}
