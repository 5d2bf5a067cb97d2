/*
 * Narrows the base preference listener to owners that are support fragments and hands the owner
 * straight to the base.
 */
package ru.pelraro.ui.fragments.settings;

import android.support.v4.app.Fragment;

/**
 * A preference change listener owned by a fragment.
 */
public abstract class FragmentPreferenceListener<T extends Fragment> extends BasePreferenceListener<T> {

    protected FragmentPreferenceListener(T owner) {
        super(owner);
    }
}
