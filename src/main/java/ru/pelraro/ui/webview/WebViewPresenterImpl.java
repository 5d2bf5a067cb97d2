/*
 * Sets up and drives an in-app web page for one mail account. start builds a URL-intercepting
 * client from the handler list and registers itself for page-finished events. It then enables
 * JavaScript and, when configured, event logging, syncs the account session into the WebView, and
 * sets mixed-content mode and the user agent. Last, it loads the URL with platform parameters
 * merged in. Finish events update the title and hide progress, a close URL reaches the view
 * through CloseHandler, and stop makes the current mailbox profile's session global again.
 */
package ru.pelraro.ui.webview;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.WebViewEventsConfig;
import ru.pelraro.data.cmd.server.TrustedAuthorizationApi;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.CookieSanitizeManager;
import ru.pelraro.serverapi.MailCookie;
import ru.pelraro.ui.webview.api.CloseHandler;
import ru.pelraro.utils.UriMerger;

public class WebViewPresenterImpl implements CloseHandler.CloseListener, WebViewPresenter, PageFinishedClient.PageFinishedListener {
    private final Context context;
    private final WebViewInteractor interactor;
    private final String accountName;
    private final WebViewView view;
    private final String url;

    public WebViewPresenterImpl(Context context, WebViewInteractor interactor, WebViewView view, String accountName, String url) {
        this.context = context;
        this.interactor = interactor;
        this.view = view;
        this.accountName = accountName;
        this.url = url;
    }

    protected Context getContext() {
        return context;
    }

    protected String getAccountName() {
        return accountName;
    }

    protected WebViewInteractor getInteractor() {
        return interactor;
    }

    @Override
    public void start() {
        // Installing the client before loadUrl means the first load already reports its finish
        // event to this presenter.
        UrlInterceptingClient client = createHandlerChain(createHandlers());
        client.addListener(this);
        interactor.setClient(client);

        interactor.enableJavaScript();
        if (isLoggingEnabled()) {
            interactor.applyConfig(getAppConfig());
        }
        // When the account is invalid, syncSession shows an error and hides progress, but start
        // still goes on and loads the URL.
        syncSession();

        interactor.setMixedContentMode(WebViewInteractor.MixedContentMode.COMPATIBILITY_MODE);
        // buildUserAgent reads the current agent through the interactor, and this runs before
        // loadUrl attaches the configurator.
        interactor.setUserAgent(buildUserAgent());

        // The merged URL is the one loaded, while handleUrl below checks the original, unmerged
        // URL.
        interactor.loadUrl(buildUrl(Uri.parse(url)).toString());

        handleUrl(url);
        // Progress stays visible until onPageFinished hides it.
        view.setProgressVisible(true);
    }

    /**
     * Returns a mutable list so subclasses can append to it; CloseHandler is first, so it comes
     * ahead of any added handler if the chain tries handlers in list order.
     */
    protected List<WebViewHandler> createHandlers() {
        List<WebViewHandler> handlers = new ArrayList<>();
        handlers.add(new CloseHandler(this));
        return handlers;
    }

    @NonNull
    protected UrlInterceptingClient createHandlerChain(List<WebViewHandler> handlers) {
        return new UrlInterceptingClient(handlers);
    }

    private boolean isLoggingEnabled() {
        return getAppConfig().isLoggingEnabled();
    }

    private WebViewEventsConfig getAppConfig() {
        return ConfigurationProvider.getProvider(context)
                .getConfiguration()
                .getWebViewEventsConfig();
    }

    /**
     * With a missing or invalid profile it shows an error, hides progress and touches no cookies.
     * Otherwise it either copies the account's cookies into the WebView cookie store or, when that
     * configuration flag is off, makes this profile's session the active global one.
     */
    private void syncSession() {
        MailboxProfile profile = CommonDataManager.getInstance(context)
                .getProfileByLogin(accountName);

        if (profile == null || !profile.isValid(Authenticator.from(context))) {
            view.showUnauthorizedError(accountName);
            view.setProgressVisible(false);
            return;
        }
        if (ConfigurationProvider.getProvider(context).getConfiguration().isSetCookiesToWebViewEnabled()) {
            setSessionCookies();
        } else {
            profile.setActiveSessionGlobally(context);
        }
    }

    /**
     * Existing cookies are wiped only when there are replacements; an empty list leaves the store
     * untouched. Each cookie is stored for the https origin of its own domain.
     */
    private void setSessionCookies() {
        List<MailCookie> cookies = new CookieSanitizeManager(context).fetchItems(accountName);
        if (!cookies.isEmpty()) {
            CookieManager.getInstance().removeAllCookie();
            for (MailCookie cookie : cookies) {
                CookieManager.getInstance().setCookie("https://" + cookie.getDomain(), cookie.toCookieString());
            }
        }
    }

    private String buildUserAgent() {
        // Appends an app token and the app_version resource after the WebView's own agent,
        // separated by a space; an agent A becomes "A MRMAILAPP/android/" followed by the version
        // string.
        return String.format("%s MRMAILAPP/android/%s", interactor.getUserAgent(), context.getString(R.string.app_version));
    }

    protected Uri buildUrl(Uri url) {
        // Platform parameters are written into an empty builder, and UriMerger then merges them
        // into the requested URL.
        Uri.Builder builder = new Uri.Builder();
        new TrustedAuthorizationApi(context).getPlatformSpecificParams(builder);
        return UriMerger.merge(url, builder.build());
    }

    private void handleUrl(String url) {
        // A null or empty URL reports nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // проверка урла для отчета
        if (url.contains(ConfigurationProvider.getProvider(context).getConfiguration().getCleanMasterUrl())) {
            reportCleanMaster();
        }
        // The two checks are independent, so one URL can trigger both reports.
        if (url.startsWith(context.getString(R.string.add_documents_url))) {
            reportAddDocument();
        }
    }

    /**
     * Both report methods send their event only when the context is not itself an
     * AnalyticsContext.
     */
    @Analytics
    private void reportAddDocument() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("AddDocument"));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("FinePayments_Action", params);
        }
    }

    @Analytics
    private void reportCleanMaster() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Settings_CleanMaster_Action", params);
        }
    }
    @Override
    public void onPageFinished(String url) {
        // The title is read from the WebView when the page finishes; the url argument is not used
        // here.
        String title = interactor.getTitle();
        view.showTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_label_mail) : title);
        this.view.setProgressVisible(false);
    }

    @Override
    public void stop() {
        // Makes the mailbox context's current profile the global session again, reversing the
        // switch syncSession may have made for this presenter's account.
        final CommonDataManager commonDataManager = CommonDataManager.getInstance(context);
        final MailboxProfile profile = commonDataManager.getMailboxContext().getProfile();
        profile.setActiveSessionGlobally(context);
    }

    @Override
    public void onCloseRequested() {
        view.closeView();
    }

    /**
     * Nothing is released on close; session restoring happens in stop.
     */
    @Override
    public void close() {
    }
}
