package ru.pelraro.ui.fragments.adapter;

/**
 * Callback for a long click on one item of type T.
 */
public interface ItemLongClickListener<T> {
    void onItemLongClick(T item);
}
