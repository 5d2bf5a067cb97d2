/*
 * Passes the target carried in the "url" query parameter of an internal redirect URL to its
 * listener.
 */
package ru.pelraro.ui.webview.api;

import android.net.Uri;

public class RedirectHandler extends InternalApiHandler<RedirectHandler.RedirectListener> {

    public RedirectHandler(RedirectListener listener) {
        super(listener);
    }

    @Override
    public void handle(String url) {
        // A missing "url" parameter reaches the listener as null.
        getListener().onRedirect(Uri.parse(url).getQueryParameter("url"));
    }

    @Override
    protected String getUrlPrefix() {
        return "internal-api://redirect";
    }

    public interface RedirectListener {
        void onRedirect(String url);
    }
}
