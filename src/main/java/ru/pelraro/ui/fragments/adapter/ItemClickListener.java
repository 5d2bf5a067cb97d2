package ru.pelraro.ui.fragments.adapter;

/**
 * Callback for a click on one item of type T.
 */
public interface ItemClickListener<T> {
    void onItemClick(T item);
}
