/*
 * Contract for a mobile payment plate: the view learns that the payment loaded, and the presenter
 * shows a phone number and binds its view model.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment;

import ru.pelraro.ui.fragments.mailbox.plates.PlateView;

/**
 * Plate for a mobile payment, with a single loaded callback.
 */
public interface MobilesPaymentViewPresenter extends PlateView {
    void onPaymentLoaded();

    interface MobilesPaymentPresenter extends PlateActions {
        void showPhoneNumber(String phone);

        void attachView(MobilesPaymentViewModel model);
    }
}
