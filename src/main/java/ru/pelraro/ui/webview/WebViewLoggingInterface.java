/*
 * JavaScript bridge through which pages send log and error lines: each call truncates the category
 * to 100 characters and the message to 4076, writes them to the app log, and sends an analytics
 * event when the truncated category matches the configured tag pattern. Errors whose untruncated
 * category is among the configured AMP fallback tags also notify the optional listener. The two
 * bridge methods are exposed to JavaScript and kept from shrinking, so page scripts rely on their
 * names and signatures.
 */
package ru.pelraro.ui.webview;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.config.WebViewEventsConfig;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "WebView")
public class WebViewLoggingInterface {

    private static final Log log = Log.getLog(WebViewLoggingInterface.class);

    private static final int MAX_OSX_EMAIL_LEN = 100;
    private static final int MAX_OSX_MESSAGE_LEN = 4076;

    private Context context;
    private WebViewEventsConfig config;

    @Nullable
    private final ErrorListener listener;

    public WebViewLoggingInterface(Context context, WebViewEventsConfig config, @Nullable ErrorListener listener) {
        this.config = config;
        this.context = context;
        this.listener = listener;
    }

    @JavascriptInterface
    @Keep
    public void log(String category, String message) {
        // A null or empty category or message becomes "" here, so the pattern match below never
        // sees null.
        category = truncate(category, MAX_OSX_EMAIL_LEN);
        message = truncate(message, MAX_OSX_MESSAGE_LEN);
        log.d(category, message);
        if (config.getLogTagRegex().matcher(category).matches()) {
            // The event carries one parameter keyed by the category itself; category "net" with
            // message "timeout" gives {net=timeout}.
            Map<String,String> params = new HashMap<>();
            params.put(category, message);
            sendLogEventAnalytic(context, params);
        }
    }

    @Keep
    @Analytics
    private void sendLogEventAnalytic(Context context, Map<String, String> params) {
        Map<String, String> parameterMap = new LinkedHashMap<>();
        parameterMap.putAll(params);
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).sendEventAnalytics("WebviewInterface_log_Event", parameterMap);
        }
    }

    @JavascriptInterface
    @Keep
    public void error(String category, String message) {
        String tag = truncate(category, MAX_OSX_EMAIL_LEN);
        message = truncate(message, MAX_OSX_MESSAGE_LEN);
        log.e(tag, message);
        // This check uses the raw category, not the truncated tag, so a category longer than 100
        // characters is compared in full.
        if (listener != null && config.getAmpFallbackLogTags().contains(category)) {
            listener.onAmpFallback();
        }
        if (config.getLogTagRegex().matcher(tag).matches()) {
            Map<String,String> params = new HashMap<>();
            params.put(tag, message);
            sendErrorEventAnalytics(context, params);
        }
    }

    @Keep
    @Analytics
    private void sendErrorEventAnalytics(Context context, Map<String, String> params){
        Map<String, String> parameterMap = new LinkedHashMap<>();
        parameterMap.putAll(params);
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).sendEventAnalytics("WebviewInterface_error_Event", parameterMap);
        }
    }

    private String truncate(String input, int maxSize) {
        // For example, null or "" gives "", a 150-character category is cut to its first 100
        // characters, and a string exactly maxSize long is returned unchanged.
        if (TextUtils.isEmpty(input)) {
            return "";
        } else if (input.length() <= maxSize) {
            return input;
        }

        return input.substring(0, maxSize);
    }

    /**
     * Called when a page reports an error whose category is an AMP fallback tag.
     */
    public static interface ErrorListener {
        void onAmpFallback();
    }
}
