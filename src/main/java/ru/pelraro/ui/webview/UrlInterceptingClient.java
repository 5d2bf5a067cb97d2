/*
 * Web view client that lets a list of handlers claim URLs before the web view navigates to them.
 */
package ru.pelraro.ui.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.my.mail.BuildConfig;

import java.util.Arrays;
import java.util.List;

public class UrlInterceptingClient extends PageFinishedClient {
    private final List<WebViewHandler> handlers;

    public UrlInterceptingClient(List<WebViewHandler> handlers) {
        this.handlers = handlers;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the web view's own navigation, so a URL claimed by a handler is
        // not loaded in the page.
        return handleUrl(url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        List<String> allowedFor = Arrays.asList("alpha", "branchAlpha");
        String buildType = BuildConfig.BUILD_TYPE;
        if (allowedFor.contains(buildType)) {
            handler.proceed();
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    private boolean handleUrl(String url) {
        // Handlers are tried in list order and only the first whose canHandle accepts the URL
        // runs; an unclaimed URL, or an empty list, gives false and the page loads normally.
        for (WebViewHandler handler : handlers) {
            if (handler.canHandle(url)) {
                handler.handle(url);
                return true;
            }
        }

        return false;
    }
}
