package ru.pelraro.ui.fragments.adapter;

/**
 * A row holder of a composite list: told its position in its own adapter and its adapter's view
 * type offset.
 */
public interface ItemActionListener {
    void bindPosition(int position);
    void onBound(int offset);
}
