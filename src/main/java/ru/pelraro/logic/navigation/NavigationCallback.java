/*
 * Base class for navigation executors. launch merges the shared extras into an intent and passes
 * it to the subclass's startIntent. Chrome tabs and reports are left entirely to subclasses.
 */
package ru.pelraro.logic.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Holds the context weakly so a pending navigation does not keep an Activity alive. Subclasses
 * must treat a null context as a no-op.
 */
public abstract class NavigationCallback<T extends Context> {
    @NonNull
    private final WeakReference<T> contextRef;
    /**
     * One Bundle lasts for the life of the callback and is never cleared here. Its extras stay
     * until a caller removes them.
     */
    private final Bundle extras = new Bundle();

    public abstract void openInChromeTabs(@NonNull String str);

    public abstract void sendReport(String text);

    protected abstract void startIntent(@NonNull Intent intent);

    public NavigationCallback(@NonNull T context) {
        this.contextRef = new WeakReference<>(context);
    }

    // Returns null once the context has been garbage collected.
    @Nullable
    protected T getContext() {
        return this.contextRef.get();
    }

    /**
     * The same Bundle is returned every time. Values put into it are applied to every later
     * launch.
     */
    @NonNull
    public Bundle getExtras() {
        return this.extras;
    }

    public void launch(@NonNull Intent intent) {
        // Extras are merged into the caller's Intent before it starts, so keys in the shared
        // Bundle overwrite keys already on the intent.
        intent.putExtras(this.extras);
        // startIntent is called even when the context is gone, so each subclass must check for
        // null itself.
        startIntent(intent);
    }
}
