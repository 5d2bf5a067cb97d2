/*
 * Turns each pick request from the PickContactHandler into onContactsRequested on the Delegate,
 * with no data attached. The delegate must not be null.
 */
package ru.pelraro.ui.webview.handler;

import ru.pelraro.ui.webview.api.PickContactHandler;

/**
 * A page's "internal-api://get/contact" call: the page wants a phone from the contacts.
 */
public class OpenContactsHandler extends PickContactHandler {

    public interface Delegate {
        void onContactsRequested();
    }

    public OpenContactsHandler(final Delegate delegate) {
        super(new ContactListener() {
            @Override
            public void onPickContact() {
                delegate.onContactsRequested();
            }
        });
    }
}
