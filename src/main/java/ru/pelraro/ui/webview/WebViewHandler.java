/*
 * A handler claims a URL through canHandle and acts on it in handle.
 */
package ru.pelraro.ui.webview;

public interface WebViewHandler {
    boolean canHandle(String url);

    void handle(String url);
}
