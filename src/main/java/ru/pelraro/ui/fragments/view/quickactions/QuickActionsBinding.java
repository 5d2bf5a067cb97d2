/*
 * Implemented by QuickActionsItem; QuickActionView.bindActions clears the container before each
 * bind call.
 */
package ru.pelraro.ui.fragments.view.quickactions;

import android.view.ViewGroup;

/**
 * The swipe actions of one list row: fills the container shown behind the row.
 */
public interface QuickActionsBinding {

    int getCount();

    void bind(ViewGroup container);
}
