/*
 * Maps URLs that begin with the get/contact internal prefix to a contact-pick request on the
 * listener; query parameters are not read.
 */
package ru.pelraro.ui.webview.api;

public class PickContactHandler extends InternalApiHandler<PickContactHandler.ContactListener> {

    public PickContactHandler(ContactListener listener) {
        super(listener);
    }

    @Override
    public void handle(String url) {
        getListener().onPickContact();
    }

    @Override
    protected String getUrlPrefix() {
        return "internal-api://get/contact";
    }

    public interface ContactListener {
        void onPickContact();
    }
}
