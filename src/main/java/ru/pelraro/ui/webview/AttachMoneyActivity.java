/*
 * Web screen for attaching a money transfer: it builds an AttachMoneyPresenter from the intent's
 * "money_result" extra and a localized send-link text, and implements the money view callbacks the
 * presenter calls. A parsed money object is returned to the caller as the "money_result" extra
 * with RESULT_OK. It is saved and restored across instance state through the presenter's fillState
 * and setMoney, and a phone chosen in SelectPhoneActivity is handed back to the presenter.
 */
package ru.pelraro.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import java.io.Serializable;

import com.my.mail.R;

import ru.pelraro.data.contact.Phone;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.logic.navigation.SegueCallback;
import ru.pelraro.logic.navigation.SegueFinder;
import ru.pelraro.logic.navigation.ActivityNavigation;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SelectPhoneActivity;
import ru.pelraro.utils.Locator;

public class AttachMoneyActivity extends AbstractAuthorizedWebViewActivity implements AttachMoneyContract.AttachMoneyView {

    @Override
    protected WebViewPresenter createPresenter(Context appContext, WebViewInteractor interactor, String mailbox) {
        return createMoneyPresenter(appContext, interactor, mailbox);
    }

    protected AttachMoneyContract createMoneyPresenter(Context appContext, WebViewInteractor interactor, String mailbox) {
        // The "money_result" extra is read here as a string message type, while the same key
        // carries a serialized money object in the result intent and saved state.
        String messageType = getIntent().getStringExtra("money_result");
        String sendLinkText = getContext().getString(R.string.money_send_link);
        return new AttachMoneyPresenter(appContext, interactor, this, mailbox, messageType, sendLinkText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring calls setMoney, which also sets the activity result again, so a recreated
        // screen still returns the money to the caller.
        AttachMoney money = (AttachMoney) savedInstanceState.getSerializable("money_result");
        if (money != null) {
            ((AttachMoneyContract) getPresenter()).setMoney(money);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The presenter fills the holder with its current result; nothing is stored when no money
        // has been parsed.
        AttachMoneyContract.MoneyResultHolder state = new AttachMoneyContract.MoneyResultHolder();
        ((AttachMoneyContract) getPresenter()).fillState(state);
        if (state.money != null) {
            outState.putSerializable("money_result", state.money);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Only a successful phone pick is handled here and expects an "extra_phone" extra; a
        // cancelled pick or any other request falls through to the base class.
        if (resultCode == RESULT_OK && requestCode == RequestCode.SELECT_PHONE)  {
            Phone phone = (Phone) data.getSerializableExtra("extra_phone");
            ((AttachMoneyContract) getPresenter()).onPhoneSelected(phone);
        } else {
            super.onRequestResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setMoneyResult(Serializable money) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("money_result", money);
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public void setResultCode(int resultCode) {
        setResult(resultCode);
    }

    @Override
    public void openUrl(String url) {
        // The located SegueFinder matches the URL to an in-app destination, and the result is
        // delivered on the main thread to a callback that navigates from this activity.
        Locator.from(getContext())
                .locate(SegueFinder.class)
                .findSegue(url)
                .observe(Dispatchers.mainThread(), new SegueCallback(new ActivityNavigation(this)));
    }

    @Override
    public void pickContact() {
        Intent contactsIntent = new Intent(getContext(), SelectPhoneActivity.class);
        // This request code ties the picker's result to onRequestResult above.
        startActivityForRequest(contactsIntent, RequestCode.SELECT_PHONE);
    }
}
