/*
 * Wraps one WebView behind the interactor interface so the presenter can drive it. Most calls go
 * straight to the WebView or its settings. User-agent work goes through a UserAgentConfigurator
 * built from the default shared preferences and the configured user-agent settings. The
 * configurator is also given the page client and is attached just before each load, so the
 * presenter calls setClient and setUserAgent before loadUrl.
 */
package ru.pelraro.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.WebViewEventsConfig;

public class WebViewInteractorImpl implements WebViewInteractor {

    private final WebView webView;
    private final UserAgentConfigurator userAgentConfigurator;

    public WebViewInteractorImpl(WebView webView) {
        this.webView = webView;
        Context applicationContext = webView.getContext().getApplicationContext();
        userAgentConfigurator = new UserAgentConfigurator(webView,
                PreferenceManager.getDefaultSharedPreferences(applicationContext),
                ConfigurationProvider.getProvider(applicationContext).getConfiguration().getUserAgentConfig());
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public String getUserAgent() {
        // Returns the WebView's current agent string. The presenter appends its own suffix to it
        // and writes it back through setUserAgent.
        return webView.getSettings().getUserAgentString();
    }

    @Override
    public void setUserAgent(String s) {
        userAgentConfigurator.setUserAgent(s);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void enableJavaScript() {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void setMixedContentMode(MixedContentMode mode) {
        webView.getSettings().setMixedContentMode(toWebViewMode(mode));
    }

    @Override
    public void evaluateJavascript(String script) {
        // No result callback is passed, so the script's return value is dropped.
        webView.evaluateJavascript(script, null);
    }

    @Override
    public void setClient(PageFinishedClient client) {
        webView.setWebViewClient(client);
        userAgentConfigurator.setClient(client);
    }

    @Override
    public void loadUrl(String url) {
        // loadUrl is the only place attach is called here, and it runs right before the load that
        // follows it.
        userAgentConfigurator.attach();
        webView.loadUrl(url);
    }

    @Override
    public void applyConfig(WebViewEventsConfig config) {
        // Exposes a logging bridge object to page scripts under a fixed global name; the bridge's
        // third constructor argument is null.
        webView.addJavascriptInterface(new WebViewLoggingInterface(webView.getContext().getApplicationContext(), config, null), "MailRuWebviewInterface");
    }

    /**
     * Maps the interactor's enum to WebSettings constants; any other value falls back to
     * NEVER_ALLOW.
     */
    private int toWebViewMode(MixedContentMode mode) {
        switch (mode) {
            case ALWAYS_ALLOW:
                return android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
            case NEVER_ALLOW:
                return android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW;
            case COMPATIBILITY_MODE:
                return android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
            default:
                return android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW;
        }
    }
}
