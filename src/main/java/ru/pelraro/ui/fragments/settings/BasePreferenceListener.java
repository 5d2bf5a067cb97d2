/*
 * Base for preference change listeners that reach their owner only through a weak reference.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * A preference change listener that holds its owner weakly, so a registered listener does not keep
 * a closed screen alive.
 */
public abstract class BasePreferenceListener<T> implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final WeakReference<T> owner;

    protected BasePreferenceListener(T owner) {
        this.owner = new WeakReference<>(owner);
    }

    @Nullable
    protected T getOwner() {
        // Returns null once the owner has been collected, so each change handler must check before
        // use.
        return owner.get();
    }
}
