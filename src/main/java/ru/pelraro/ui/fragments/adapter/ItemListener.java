package ru.pelraro.ui.fragments.adapter;

/**
 * Combines the click and long-click callbacks.
 */
public interface ItemListener<T> extends ItemClickListener<T>, ItemLongClickListener<T> {
}
