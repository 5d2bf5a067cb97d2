package ru.pelraro.ui.fragments.adapter;

/**
 * Callbacks for the two actions a list row can trigger, keyed by adapter position.
 */
public interface ItemActionListener {
    void onPrimaryAction(int position);
    void onSecondaryAction(int position);
}
