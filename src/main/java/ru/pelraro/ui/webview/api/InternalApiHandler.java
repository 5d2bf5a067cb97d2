/*
 * Base for internal-api URL handlers. Matching is a plain prefix test fixed here as final;
 * subclasses supply only the prefix and the action.
 */
package ru.pelraro.ui.webview.api;

import ru.pelraro.ui.webview.WebViewHandler;

public abstract class InternalApiHandler<T> implements WebViewHandler {
    private final T listener;

    public InternalApiHandler(T listener) {
        this.listener = listener;
    }

    @Override
    public final boolean canHandle(String url) {
        return url.startsWith(getUrlPrefix());
    }

    protected abstract String getUrlPrefix();

    protected T getListener() {
        return listener;
    }
}
