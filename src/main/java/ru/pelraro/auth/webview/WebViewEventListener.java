/*
 * Callbacks for web page load start, finish, error, commit and redirect.
 */
package ru.pelraro.auth.webview;

public interface WebViewEventListener {
    void onLoadStarted();
    void onLoadFinished();
    void onLoadError();
    void onPageCommitted();
    void onRedirect();
}
