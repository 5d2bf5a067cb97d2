/*
 * Relays the WebView page-finished callback to every registered listener, passing only the
 * finished URL so listeners need no WebView reference.
 */
package ru.pelraro.ui.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class PageFinishedClient extends WebViewClient {
    /**
     * Listeners run in registration order; a listener added twice is called twice.
     */
    private final List<PageFinishedListener> listeners = new ArrayList<>();

    public void addListener(PageFinishedListener listener){
        this.listeners.add(listener);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        for(PageFinishedListener listener : listeners){
            listener.onPageFinished(url);
        }
    }

    public interface PageFinishedListener {
        void onPageFinished(String url);
    }
}
