/*
 * Nothing takes effect unless the configurator was built enabled and setUserAgent ran before
 * attach(). attach() then registers it as a page-finished listener on the client given through
 * setClient, or on a fresh PageFinishedClient installed on the web view, and exposes the
 * AndroidMailAppInterface bridge. After each finished page a script sends the unregistered worker
 * scopes back through that bridge. The pending-refresh flag is read from shared preferences on
 * construction and written back as false once a reload is scheduled, so it persists across
 * launches until then.
 */
package ru.pelraro.ui.webview;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Sets a custom user agent on the web view and, after each page load, unregisters the page's service workers.
 * When a refresh is pending and one of the unregistered workers belongs to the web mail scope, the page is
 * reloaded once and the pending flag is cleared.
 */

@LogConfig(logLevel = Level.D, logTag = "UserAgentConfigurator")
public class UserAgentConfigurator implements PageFinishedClient.PageFinishedListener {

    private static final Log log = Log.getLog(UserAgentConfigurator.class);

    /**
     * Bound to the main looper because bridge calls arrive on a web view background thread, while
     * the web view must be used from the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final WebView webView;
    private final SharedPreferences preferences;
    private final boolean enabled;
    private boolean userAgentSet;
    @Nullable
    private PageFinishedClient client;
    /**
     * Mirrors the "key_refresh_page" preference; true means the next report containing a matching
     * worker scope triggers a reload.
     */
    private boolean needsRefresh;

    public UserAgentConfigurator(WebView webView, SharedPreferences preferences, boolean enabled) {
        this.webView = webView;
        this.preferences = preferences;
        this.enabled = enabled;
        needsRefresh = preferences.getBoolean("key_refresh_page", false);
    }

    public void setUserAgent(String userAgent) {
        webView.getSettings().setUserAgentString(userAgent);
        userAgentSet = true;
    }

    public void setClient(@NonNull PageFinishedClient client) {
        this.client = client;
    }

    public void attach() {
        if (enabled && userAgentSet) {
            // A client given through setClient is not installed on the web view here; only the
            // fallback client is.
            if (client == null) {
                client = new PageFinishedClient();
                webView.setWebViewClient(client);
            }
            client.addListener(this);
            // The name must match the one the injected script calls.
            webView.addJavascriptInterface(new JavaScriptInterface(), "AndroidMailAppInterface");
        }
    }

    @Override
    public void onPageFinished(final String url) {
        // The script runs after every finished page, so workers that a page registers again are
        // removed on the next load.
        if (userAgentSet) {
            String js = "navigator.serviceWorker.getRegistrations().then(function(registrations) {\n" +
                    "    var serviceWorkerScopes = [];\n" +
                    "    for (let registration of registrations) {\n" +
                    "        registration.unregister();\n" +
                    "        serviceWorkerScopes.push(registration.scope);\n" +
                    "    }\n" +
                    "    if (serviceWorkerScopes.length > 0) {\n" +
                    "        AndroidMailAppInterface.onServiceWorkerUnregistered(window.location.href, JSON.stringify(serviceWorkerScopes));\n" +
                    "    }\n" +
                    "});";
            webView.evaluateJavascript(js, null);
        }
    }

    @Keep
    public class JavaScriptInterface {

        @JavascriptInterface
        public void onServiceWorkerUnregistered(final String url, String serviceWorkerScopesString) {
            // Without a pending refresh the report is ignored.
            if (needsRefresh) {
                try {
                    JSONArray serviceWorkerScopes = new JSONArray(serviceWorkerScopesString);
                    boolean needsReload = false;
                    // The loop stops at the first scope starting with the fixed prefix.
                    for (int i = 0; i < serviceWorkerScopes.length() && !needsReload; i++) {
                        String serviceWorkerScope = serviceWorkerScopes.getString(i);
                        needsReload = serviceWorkerScope.startsWith("https://inbox.example");
                    }

                    if (needsReload) {
                        // The field and the preference are both cleared before the reload is
                        // posted, so reports from the reloaded page do not schedule another
                        // reload.
                        needsRefresh = false;
                        preferences.edit().putBoolean("key_refresh_page", false).apply();
                        // Reload the page on the main thread after a short delay
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reloads the URL the page reported, not the web view's current
                                // URL.
                                webView.loadUrl(url);
                            }
                        }, 500);
                    }
                } catch (JSONException exc) {
                    // Malformed scope JSON is logged and leaves the refresh pending.
                    log.e("Unable to parse worker scopes", exc);
                }
            }
        }
    }
}
