/*
 * Contract between an abandoned-cart plate and its presenter. The view gets shown, hidden and
 * empty-state calls, and the presenter opens a cart or one of its items and is bound to a view
 * model through attachView.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart;

import ru.pelraro.ui.fragments.mailbox.plates.PlateView;

/**
 * Plate for an abandoned cart, with its own shown/hidden and empty-state hooks.
 */
public interface AbandonedCartViewPresenter extends PlateView {

    void onAbandonedCartShown();

    void onAbandonedCartHidden();

    void showEmptyState();

    interface AbandonedCartPresenter extends PlateActions {
        void openCart(String cartId);

        /**
         * An item is opened within its cart, so both ids are passed.
         */
        void openCartItem(String itemId, String cartId);

        void attachView(AbandonedCartViewModel model);
    }
}
