/*
 * Implements the ad manager facade by handing out a new request object for each call: banner event
 * reports, statistics uploads, redirect tracking and ad content loading. The request objects share
 * one single-thread executor named "AdsTracker" and one command context, so background ad commands
 * queued through them run one at a time, in submission order. Screen visits and show decisions are
 * handled by the Screen object, which reads and writes a private SharedPreferences file. The
 * content loader reports to its listener only after passing checks in this order: the ads setting,
 * parameter freshness within one hour, and content validity.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.arbiter.NamedThreadFactory;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.server.AdvertisingData;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.cmd.AdsTrackingCommand;
import ru.pelraro.logic.cmd.OpenAdsLinkCommand;
import ru.pelraro.logic.content.AccessQueryBuilder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.MailContentApi.AdvertisingCallback;
import ru.pelraro.logic.content.MailContentApi.AdvertisingParamsCallback;
import ru.pelraro.logic.content.MailContentApi.CompletedCallback;
import ru.pelraro.logic.content.MailContentApi.CallbackHandler;
import ru.pelraro.logic.content.MailContentApi.ParametersCallback;
import ru.pelraro.logic.content.NoOpHandler2;
import ru.pelraro.logic.content.ParamSetter;
import ru.pelraro.logic.content.ValueHandler;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CompletedFuture;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.DirectCodeExecutor;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

public class AdsManagerImpl implements AdsManager {
    private final CommonDataManager dataManager;
    /**
     * Every request object built here gets this executor. Because it has one thread, tracking,
     * statistics and link commands from all callers run strictly one after another.
     */
    private final ExecutorService adsExecutor;
    private final CommandContext commandFactory;

    /**
     * getContext() is called here through dataManager.getApplication() to get the RequestArbiter,
     * so the data manager must already return its application at construction time.
     */
    public AdsManagerImpl(DefaultDataManagerImpl dataManager) {
        this.dataManager = dataManager;
        adsExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("AdsTracker"));
        // Keyed commands still reach the arbiter's executors. Only the default executor is
        // replaced by the wrapper.
        commandFactory = new CommandFactoryWrapper(RequestArbiter.getInstance(getContext()));
    }

    @Override
    public AccessQueryBuilder<? extends AccessQueryBuilder<?>> getAdsForLocation(AdLocation.Type type) {
        // Each call returns a new builder, so click IDs and banners collected on one request never
        // leak into another.
        return new BannerAdsRequest(getContext(), dataManager, type, adsExecutor, commandFactory);
    }

    @Override
    public AccessQueryBuilder<? extends AccessQueryBuilder<?>> loadAdsForLocation(AdLocation.Type type) {
        return new BannerAdsActions(getContext(), dataManager, type, adsExecutor, commandFactory);
    }

    @Override
    public AccessQueryBuilder<? extends AccessQueryBuilder<?>> sendStatistics(List<AdsStatistic> type) {
        // The statistics list is stored as given and read only when one of the request's send
        // methods runs.
        return new StatisticsAdsRequest(getContext(), dataManager, adsExecutor, commandFactory, type);
    }

    @Override
    public ParamSetter getPlacement(String placement) {
        // The placement string becomes the tracking URL for OpenAdsLinkCommand. Nothing is sent
        // until setParam is called on the returned object.
        return new RedirectTracker(getContext(), placement, adsExecutor, commandFactory);
    }

    @Override
    public void onScreenVisited(AdsManager.Screen screen) {
        screen.visited(getAdsPreferences());
    }

    @Override
    public boolean shouldShowScreen(AdsManager.Screen screen, BannersContent bannersContent) {
        return screen.shouldShow(getAdsPreferences(), bannersContent);
    }

    private SharedPreferences getAdsPreferences() {
        // onScreenVisited and shouldShowScreen both use this private file, so a visit recorded by
        // one is visible to the other.
        return getContext().getSharedPreferences("ads_manager_shared", Context.MODE_PRIVATE);
    }

    protected Context getContext() {
        return dataManager.getApplication();
    }

    @Override
    public AdsManager.AdsLoader<Void, ?> createRequest(AdvertisingContentInfo info) {
        return new AdvertisingContentLoader(getContext(), dataManager, info);
    }

    // Runs key-less commands in place, keyed ones through the delegate
    private static class CommandFactoryWrapper implements CommandContext {
        private CommandContext delegate;

        private CommandFactoryWrapper(CommandContext delegate) {
            this.delegate = delegate;
        }

        @Override
        public CodeExecutor getDefaultExecutor() {
            // Returns a new DirectCodeExecutor on every call instead of the arbiter's default
            // executor.
            return new DirectCodeExecutor();
        }

        @Override
        public CodeExecutor getExecutor(String comparableKey) {
            return delegate.getExecutor(comparableKey);
        }
    }

    /**
     * Resolves a tracking link and opens the resolved URL. If resolution fails, it opens a store
     * intent built from the package passed to setParam.
     */
    private static class RedirectTracker implements ParamSetter {
        private final Context context;
        private final String trackingUrl;
        private final ExecutorService executor;
        private final CommandContext commandFactory;

        public RedirectTracker(Context context, String trackingUrl, ExecutorService executor, CommandContext commandFactory) {
            this.context = context;
            this.trackingUrl = trackingUrl;
            this.executor = executor;
            this.commandFactory = commandFactory;
        }

        @Override
        public ParamSetter setParam(final String packageName) {
            final OpenAdsLinkCommand linkCmd = new OpenAdsLinkCommand(context, trackingUrl);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    linkCmd.execute(commandFactory).observe(Dispatchers.mainThreadExecutor(), new CommandCallback<Object>() {
                        @Override
                        public void onComplete() {
                            handleLinkResult(linkCmd, packageName);
                        }
                    });
                }
            });
            return this;
        }

        private void handleLinkResult(OpenAdsLinkCommand linkCmd, String packageName) {
            // A non-OK status, or an OK status whose data is null, falls through to
            // trackRedirectError with the package name.
            CommandStatus result = (CommandStatus) linkCmd.getResult();
            if (ApiStatus.statusOK(result)) {
                String url = (String) result.getData();
                if (url != null) {
                    trackRedirect(url);
                    return;
                }
            }
            trackRedirectError(packageName);
        }

        private void trackRedirect(String url) {
            // The intent is only started if some activity can handle it, which startIfResolvable
            // checks.
            startIfResolvable(new PlayMarketLinkBuilder(context).buildViewIntent(url));
        }

        @Analytics
        private void trackRedirectError(String url) {
            // The package name arrives in the parameter named url and is used to build the store
            // intent. The error event is logged only when the context is not an AnalyticsContext.
            startIfResolvable(new PlayMarketLinkBuilder(context).buildPlayMarketIntent(url));
            Context context = getContext();
            Map<String, String> messageType = new LinkedHashMap<>();
            messageType.put("Error", String.valueOf("TrackingRedirectFailed"));
            if (!(context instanceof AnalyticsContext)) {
                AnalyticsLoggers.getLogger(context).logEvent("MessageList_Banner_Error", messageType);
            }
        }

        private void startIfResolvable(Intent intent) {
            // An empty result, including the empty fallback list given to withDefault, skips
            // startActivity, so an intent that no activity can handle is dropped without notice.
            List<?> resolves = (List<?>) PackageSafeUtils.from(context).queryActivities(intent, 0).withDefault(new ArrayList<>()).get();
            if (!resolves.isEmpty()) {
                context.startActivity(intent);
            }
        }

        protected Context getContext() {
            return context;
        }
    }

    private static class AdvertisingContentLoader extends ContentActionBuilder<AdvertisingContentLoader> implements AdsManager.AdsLoader<Void, AdvertisingContentLoader> {
        private final AdvertisingContentInfo info;
        /**
         * Set by withListener. While it is null, notifySuccess and notifyError do nothing.
         */
        private AdsManager.AdsCallback listener;
        private final CommonDataManager dataManager;

        public AdvertisingContentLoader(Context context, CommonDataManager dataManager, AdvertisingContentInfo info) {
            super(context, dataManager);
            this.info = info;
            this.dataManager = dataManager;
        }

        @Override
        public Void execute() throws AccessibilityException {
            return loadContent();
        }

        /**
         * Nothing happens when ads are disabled in settings. Otherwise two independent requests
         * start. Each can call the listener, so one call may produce up to two callbacks. The
         * return value is always null.
         */
        public Void loadContent() throws AccessibilityException {
            if (isForeground()) {
                requestParameters();
                requestStatistics();
            }
            return null;
        }

        @Override
        public AdvertisingContentLoader withListener(AdsManager.AdsCallback adsCallback) {
            listener = adsCallback;
            return this;
        }

        /**
         * Content is requested only when the parameters exist and were refreshed within the last
         * hour. Expired or missing parameters produce no callback at all.
         */
        private void requestParameters() {
            dataManager.loadAdsParameters(new ValueHandler() {
                @Override
                protected Object provideValue() {
                    return createParametersCallback();
                }

                protected ParametersCallback createParametersCallback() {
                    return new ParametersCallback() {
                        @Override
                        public void onParametersLoaded(AdvertisingParameters advertisingParameters) {
                            if (!isParametersExpired(advertisingParameters)) {
                                requestContent();
                            }
                        }
                    };
                }
            });
        }

        private void requestContent() {
            // Invalid content is ignored without any callback. A failed load calls onError.
            dataManager.getAdvertisingContent(info, new ValueHandler() {
                @Override
                protected Object provideValue() {
                    return createAdvertisingCallback();
                }

                protected AdvertisingCallback createAdvertisingCallback() {
                    return new AdvertisingCallback() {
                        @Override
                        public void onContentLoaded(AdvertisingContent<?> content) {
                            if (isValidContent(content)) {
                                notifySuccess(content);
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                            notifyError();
                        }
                    };
                }
            });
        }

        private void requestStatistics() {
            dataManager.loadAdvertisingContent(info, new ValueHandler() {
                @Override
                protected Object provideValue() {
                    return createAdvertisingParamsCallback();
                }

                protected AdvertisingParamsCallback createAdvertisingParamsCallback() {
                    return new AdvertisingParamsCallback() {
                        @Override
                        public void onResult(AdvertisingData params) {
                            // An empty contents collection is reported as an error.
                            Iterator<?> contents = params.getContents().iterator();
                            if (!contents.hasNext()) {
                                notifyError();
                                return;
                            }
                            // Only the first element of the contents collection is examined. Any
                            // further elements are ignored.
                            AdvertisingContent<?> content = (AdvertisingContent<?>) contents.next();
                            // Success needs all three checks to pass: fresh parameters, valid
                            // content, and a reload flag. If any fails, the listener is not
                            // called. For example, a BANNERS content that is valid but has
                            // foreground reload off produces no callback.
                            boolean shouldReload = !isParametersExpired(params.getParameters()) && isValidContent(content) && (shouldReload(content));
                            if (shouldReload) {
                                notifySuccess(content);
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                            notifyError();
                        }
                    };
                }
            });
        }

        private void notifySuccess(AdvertisingContent<?> content) {
            if (listener != null) {
                listener.onSuccess(content);
            }
        }

        private void notifyError() {
            if (listener != null) {
                listener.onError();
            }
        }

        private boolean isValidContent(AdvertisingContent<?> content) {
            // Content of any type other than BANNERS is always valid. Banners must allow the
            // current profile according to their settings.
            return content.getType() != Advertising.Type.BANNERS || isFolderAllowed((BannersContent) content);
        }

        private boolean shouldReload(AdvertisingContent<?> content) {
            // INTERSTITIAL always qualifies. BANNERS qualify only with foreground reload enabled.
            // Every other type never does.
            return content.getType() == Advertising.Type.INTERSTITIAL
                    || (content.getType() == Advertising.Type.BANNERS && ((BannersContent) content).getSettings().isForegroundReloadEnabled());
        }

        private boolean isFolderAllowed(BannersContent content) {
            return content.getSettings().isFolderAllowed(dataManager.getCurrentProfileId());
        }

        private boolean isParametersExpired(AdvertisingParameters parameters) {
            // Null parameters count as expired, which also guards getLastRefresh against null.
            return parameters == null || isOlderThanHour(parameters.getLastRefresh());
        }

        private boolean isOlderThanHour(long lastRefreshTimestamp) {
            // The comparison is strictly greater than. A refresh 3,600,000 ms ago is still fresh,
            // while one 3,600,001 ms ago is expired.
            return System.currentTimeMillis() - lastRefreshTimestamp > DateUtils.HOUR_IN_MILLIS;
        }

        private boolean isForeground() {
            // Despite its name, this reads the ads-enabled setting, not the app's visibility.
            return BaseSettingsActivity.isAdsEnabled(getContext());
        }
    }

    /**
     * Base for ad request builders. It holds the shared executor and command context for
     * background commands, plus an optional completion handler used by data manager calls in
     * subclasses.
     */
    public static abstract class AdsRequestBase<T extends AdsRequestBase<?>> extends ContentActionBuilder<T> implements AccessQueryBuilder<T> {

        private final ExecutorService executor;
        @Nullable
        private CallbackHandler<CompletedCallback> contentSource;
        private final CommandContext commandFactory;

        public AdsRequestBase(Context context, CommonDataManager dataManager, ExecutorService executor, CommandContext commandFactory) {
            super(context, dataManager);
            this.executor = executor;
            this.commandFactory = commandFactory;
        }

        @Override
        public T withHandler(CallbackHandler<CompletedCallback> handler) {
            return setSource(handler);
        }

        @Override
        public T withoutPinCheck() {
            // withoutPinCheck queues an AdsTrackingCommand on the shared executor.
            return startLoading();
        }

        public T startLoading() {
            executeInBackground(new AdsTrackingCommand(getContext()));
            return thisImpl();
        }

        /**
         * The future returned by command.execute is discarded, so callers cannot observe when a
         * background command completes.
         */
        protected void executeInBackground(final Command command) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    command.execute(commandFactory);
                }
            });
        }

        public T setSource(CallbackHandler<CompletedCallback> contentSource) {
            this.contentSource = contentSource;
            return thisImpl();
        }

        @NonNull
        protected CallbackHandler<CompletedCallback> getSourceOrEmpty() {
            // A new NoOpHandler2 is created on each call when no handler was set, so the data
            // manager always receives a non-null handler.
            return contentSource != null ? contentSource : new NoOpHandler2<CompletedCallback>();
        }
    }

    /**
     * Returns an already completed future holding an immutable empty list, without running any
     * command.
     */
    static class EmptyContentManager
            extends BaseEntityManager.BaseListEntityManager<Long, AdvertisingContent<?>, EmptyContentManager> {
        @Override
        protected CommandResultFuture<List<AdvertisingContent<?>>> doExecute() throws AccessibilityException {
            return emptyContent();
        }

        protected CommandResultFuture<List<AdvertisingContent<?>>> emptyContent() {
            return new CompletedFuture<>(Collections.<AdvertisingContent<?>>emptyList());
        }
    }

}
