/*
 * Callback that receives an item position, plus a nested listener for show and hide events.
 */
package ru.pelraro.ui.fragments.adapter;

public interface PositionListener {

    void onItemPosition(int position);

    public interface ActionListener {
        void onShow();

        void onHide();
    }
}
