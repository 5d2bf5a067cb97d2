/*
 * Extends the web view presenter contract with money transfer steps and their view callbacks;
 * MoneyResultHolder is a mutable out-parameter that fillState fills so the activity can save the
 * current result.
 */
package ru.pelraro.ui.webview;

import java.io.Serializable;

import ru.pelraro.data.contact.Phone;
import ru.pelraro.data.entities.AttachMoney;

public interface AttachMoneyContract extends WebViewPresenter {
    void setMoney(AttachMoney money);

    void onPhoneSelected(Phone contact);

    void fillState(MoneyResultHolder state);

    class MoneyResultHolder {
        public AttachMoney money;
    }

    interface AttachMoneyView extends WebViewPresenter.WebViewView {

        void setMoneyResult(Serializable money);

        void setResultCode(int code);

        void openUrl(String url);

        void pickContact();
    }
}
