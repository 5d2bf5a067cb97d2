/*
 * Abstraction over a web view that presenters use to configure it, load pages or scripts and read
 * its URL, title and user agent without touching the WebView itself.
 */
package ru.pelraro.ui.webview;

import ru.pelraro.config.WebViewEventsConfig;

public interface WebViewInteractor {
    void setUserAgent(String userAgent);

    void applyConfig(WebViewEventsConfig config);

    void setMixedContentMode(MixedContentMode mode);

    void setClient(PageFinishedClient client);

    void loadUrl(String url);

    String getUrl();

    String getUserAgent();

    void reload();

    void evaluateJavascript(String script);

    String getTitle();

    void enableJavaScript();

    /**
     * The three mixed content policies a caller can request.
     */
    enum MixedContentMode {
            ALWAYS_ALLOW,
            NEVER_ALLOW,
            COMPATIBILITY_MODE,
    }
}
