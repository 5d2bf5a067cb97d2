/*
 * For URLs that AccountTokens classifies with a type, it logs an analytics event, may report the
 * click to the server, and opens the URL in AuthorizedWebViewActivity. The whole path runs only
 * when isMailBuild allows it; unclassified URLs return null.
 */
package ru.pelraro.logic.navigation.resolvers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.CookieSanitizeManager;
import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.segues.IntentAction;
import ru.pelraro.serverapi.RequestApi;
import ru.pelraro.ui.webview.AuthorizedWebViewActivity;
import ru.pelraro.util.AccountTokens;

public class TrustedUrlResolver extends ResolverBase {

    /**
     * CookieSanitizeManager serves as the RequestApi that receives click reports.
     */
    private final RequestApi serverApi;

    public TrustedUrlResolver(@NonNull Context context) {
        super(context);
        this.serverApi = new CookieSanitizeManager(context);
    }

    @Nullable
    @Override
    public Segue resolve(@NonNull String url) {
        if (isMailBuild()) {
            AccountTokens tokens = new AccountTokens(getContext());
            // A null type means the URL is not one of the recognised account URLs, and the
            // resolver declines it.
            String type = tokens.getUrlType(url);
            if (type != null) {
                // Logging and reporting happen before the intent is built, so they run as soon as
                // the URL resolves, not when the segue is performed.
                logTrustedUrlClick(type);

                reportClick(url);

                Intent intent = new Intent(getContext(), AuthorizedWebViewActivity.class);
                // AuthorizedWebViewActivity receives the original URL under the "extra_url" key.
                intent.putExtra("extra_url", url);
                return new IntentAction(intent);
            }
        }
        return null;
    }

    private void reportClick(String url) {
        Context context = getContext();
        // The click is posted only when the configuration's link flag is on; the request pairs the
        // current login with the clicked URL.
        if (ConfigurationRepository.from(context).getConfiguration().isLinkEnabled()) {
            CommonDataManager dataManager = CommonDataManager.getInstance(context);
            String login = dataManager.getCurrentLogin();
            serverApi.postData(login, url);
        }
    }

    // Trusted URLs are only handled in the ru.pelraro.mailapp build.
    private static boolean isMailBuild() {
        return "com.my.mail".equals("ru.pelraro.mailapp");
    }

    @Analytics
    private void logTrustedUrlClick(String type) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", String.valueOf(type));
        // The event is logged here only when the context is not an AnalyticsContext.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("TrustedURLClick_Action", params);
        }
    }
}
