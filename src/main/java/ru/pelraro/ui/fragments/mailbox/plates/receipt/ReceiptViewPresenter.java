/*
 * Contract for a receipt plate. The view gets loaded, empty and retry events, and its data source
 * adds a receipt id to the generic plate data. The presenter fills in the titles, one item, errors
 * and warnings, and handles going back.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt;

import ru.pelraro.ui.fragments.mailbox.plates.PlateView;

/**
 * Plate for a receipt, with loaded, empty and retry hooks.
 */
public interface ReceiptViewPresenter extends PlateView {

    void onReceiptLoaded();

    void onReceiptEmpty();

    void onRetryClicked();

    /**
     * Adds the receipt id to the generic plate data.
     */
    interface ReceiptDataSource extends PlateDataSource {
        String getReceiptId();
    }

    interface ReceiptPresenter extends PlateActions {
        void showReceiptId(String receiptId);

        void showTitleAndSubtitle(String receiptNumber, String receiptTitle);

        /**
         * The flag controls whether delivery details are shown for the item.
         */
        void setReceiptItem(ReceiptViewModel viewModel, boolean visibleAboutDelivery);

        void showError(String lastError);

        void showWarning(String receiptNumber, String receiptSubject);

        void onBack();
    }
}
