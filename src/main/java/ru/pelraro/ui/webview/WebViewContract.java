/*
 * Adds to the presenter's view contract a request for the view to pick a contact.
 */
package ru.pelraro.ui.webview;

public interface WebViewContract extends WebViewPresenter {
    interface ViewListener extends WebViewPresenter.WebViewView {
        void pickContact();
    }
}
