/*
 * Extends the base presenter with a receipt URL handler. When that handler reports a ready
 * receipt, the presenter asks its view to pick a contact.
 */
package ru.pelraro.ui.webview;

import android.content.Context;

import java.util.List;

import ru.pelraro.ui.webview.api.ReceiptUrlHandler;

public class WebViewPresenterWithView extends WebViewPresenterImpl implements ReceiptUrlHandler.Listener, WebViewContract {
    /**
     * Kept alongside the base view field because only this narrower type offers pickContact.
     */
    private final ViewListener view;

    public WebViewPresenterWithView(Context context, WebViewInteractor interactor, ViewListener view, String accountName, String url) {
        super(context, interactor, view, accountName, url);
        this.view = view;
    }

    @Override
    protected List<WebViewHandler> createHandlers() {
        List<WebViewHandler> handlers = super.createHandlers();
        handlers.add(new ReceiptUrlHandler(this));
        return handlers;
    }

    @Override
    public void onReceiptReady() {
        view.pickContact();
    }
}
