/*
 * Maps the SuccessHandler's two outcomes one to one onto the Delegate: a parsed AttachMoney goes
 * to onMoneyParsed, and an error goes to onParsingFailed. The delegate must not be null, as both
 * paths call it directly.
 */
package ru.pelraro.ui.webview.handler;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.ui.webview.api.SuccessHandler;

/**
 * A page's "internal-api://success?data=..." call: the money transfer the user filled in, to be
 * attached to the letter; unreadable data counts as a failure.
 */
public class SetPhoneHandler extends SuccessHandler {

    public interface Delegate {
        void onMoneyParsed(AttachMoney money);

        void onParsingFailed();
    }

    public SetPhoneHandler(final Delegate delegate) {
        super(new SuccessListener() {
            @Override
            public void onSuccess(AttachMoney attachMoney) {
                delegate.onMoneyParsed(attachMoney);
            }

            @Override
            public void onError() {
                delegate.onParsingFailed();
            }
        });
    }
}
