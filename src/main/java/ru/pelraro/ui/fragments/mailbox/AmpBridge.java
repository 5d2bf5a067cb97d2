/*
 * Exposes AMP rendering settings and one message's AMP body, sender and recipient to JavaScript in
 * a WebView through @JavascriptInterface methods, and passes the page's content-loaded signal to a
 * Java listener. Settings are read through to the AmpConfig on each call, while body, from and to
 * are fixed for the instance. @Keep stops the methods from being removed or renamed, because
 * script calls them only by name.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import ru.pelraro.config.Configuration;

public class AmpBridge {
    private final Configuration.AmpConfig configuration;
    private final String ampBody;
    private final String from;
    private final String to;
    private final ContentLoadedListener listener;

    public AmpBridge(@NonNull Configuration.AmpConfig configuration, @NonNull String ampBody, @NonNull String from, @NonNull String to, @NonNull ContentLoadedListener listener) {
        this.configuration = configuration;
        this.ampBody = ampBody;
        this.from = from;
        this.to = to;
        this.listener = listener;
    }

    @JavascriptInterface
    @Keep
    public String getIFrameSrc() {
        return configuration.getIFrameSrc();
    }

    @JavascriptInterface
    @Keep
    public String getCdnHost() {
        return configuration.getCdnHost();
    }

    @JavascriptInterface
    @Keep
    public String getProxyHost() {
        return configuration.getProxyHost();
    }

    @JavascriptInterface
    @Keep
    public boolean isDebug() {
        return configuration.isDebug();
    }

    @JavascriptInterface
    @Keep
    public int getTimeout() {
        return configuration.getTimeout();
    }

    @JavascriptInterface
    @Keep
    public String getAmpBody() {
        return ampBody;
    }

    @JavascriptInterface
    @Keep
    public String getFrom() {
        return from;
    }

    @JavascriptInterface
    @Keep
    public String getTo() {
        return to;
    }

    @JavascriptInterface
    @Keep
    public String getLogTag() {
        return configuration.getViewerLogTag();
    }

    @JavascriptInterface
    @Keep
    public void onContentLoaded() {
        // WebView runs JavaScript interface calls on its own background thread rather than the UI
        // thread, so the listener is invoked there.
        listener.onLoaded();
    }

    public interface ContentLoadedListener {
        void onLoaded();
    }
}
