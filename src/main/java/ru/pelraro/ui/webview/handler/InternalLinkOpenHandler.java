/*
 * Adapts the RedirectHandler's listener to a one-method Delegate, passing the address through
 * unchanged. The delegate must not be null, since each redirect calls it directly.
 */
package ru.pelraro.ui.webview.handler;

import ru.pelraro.ui.webview.api.RedirectHandler;

/**
 * A page's "internal-api://redirect?url=..." call: the address is opened outside the web view.
 */
public class InternalLinkOpenHandler extends RedirectHandler {

    public interface Delegate {
        void openExternalUrl(String url);
    }

    public InternalLinkOpenHandler(final Delegate delegate) {
        super(new RedirectListener() {
            @Override
            public void onRedirect(String url) {
                delegate.openExternalUrl(url);
            }
        });
    }
}
