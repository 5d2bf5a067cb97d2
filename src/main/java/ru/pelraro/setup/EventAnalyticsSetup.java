/*
 * Builds the analytics logger in two stages. At start an EventCache stands in as the
 * AnalyticsLogger; once the configuration repository is ready and the configuration is loaded, a
 * CompositeEventLogger is built, given the cache through SendLogsCommand, and registered in the
 * Locator in the cache's place. The wait runs through two listeners: ConfigLoadListener on
 * InitConfigurationRepoManager, then, if the configuration is not loaded yet, DelayedInitListener
 * on ConfigLoadObserver, and each removes itself after acting. Back-end loggers join the composite
 * only when analytics are enabled; the plain log logger is added in every case.
 */
package ru.pelraro.setup;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.cmd.SendLogsCommand;
import ru.pelraro.mailapp.AppConfig;
import ru.pelraro.util.ConfigLoadObserver;
import ru.pelraro.util.ReporterLogger;
import ru.pelraro.util.SecureFlagUtils;
import ru.pelraro.util.analytics.logger.AnalyticsEventLogger;
import ru.pelraro.util.analytics.logger.AnalyticsParams;
import ru.pelraro.util.analytics.logger.AppsFlyerEventLogger;
import ru.pelraro.util.analytics.logger.CompositeEventLogger;
import ru.pelraro.util.analytics.logger.ContextEventLogger;
import ru.pelraro.util.analytics.logger.EventCache;
import ru.pelraro.util.analytics.logger.FirebaseEventLogger;
import ru.pelraro.util.analytics.logger.FlurryEventLogger;
import ru.pelraro.util.analytics.logger.LogEventLogger;
import ru.pelraro.util.analytics.logger.MyTrackerEventLogger;
import ru.pelraro.util.analytics.logger.radar.RadarAnalyticsLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "SetUpApplicationEventAnalytics", logLevel = Level.D)
class EventAnalyticsSetup extends ServiceSetup{

    private static final Log log = Log.getLog(EventAnalyticsSetup.class);

    @Override
    public Object createService(MailApplication application) {
        return createAnalytics(application);
    }

    protected EventAnalyticsSetup() {
        // AnalyticsLogger.class is the type under which initFlurry later finds the EventCache and
        // then registers the composite.
        super(AnalyticsLogger.class);
    }

    public AnalyticsLogger createAnalytics(MailApplication application) {
        // Returned at once, and initFlurry later looks it up as AnalyticsLogger and casts it to
        // EventCache, so it must still be the registered AnalyticsLogger when initialisation runs.
        EventCache eventCache = new EventCache();
        // Everything after this point, including Flurry setup, waits until the configuration
        // repository reports that it is ready.
        application.getLocator().locate(InitConfigurationRepoManager.class).addListener(new ConfigLoadListener(application));
        return eventCache;
    }

    private class ConfigLoadListener implements InitConfigurationRepoManager.ConfigurationReadyListener {

        private final MailApplication application;

        private ConfigLoadListener(MailApplication application) {
            this.application = application;
        }

        @Override
        public void onReady() {
            ConfigLoadObserver configLoadObserver = application.getLocator().locate(ConfigLoadObserver.class);
            // Ready and loaded are separate states, so when the configuration is not loaded yet,
            // initialisation is handed to a listener on ConfigLoadObserver.
            if (configLoadObserver.isConfigLoaded()) {
                log.d("Can init third party libraries on success load actual configuration");
                initFlurry(application);
            } else {
                configLoadObserver.addListener(new DelayedInitListener(application));
            }
            // The listener is removed in both branches, so a later ready signal cannot start
            // initialisation a second time through this listener.
            unregisterListener();
        }

        private void unregisterListener() {
            application.getLocator().locate(InitConfigurationRepoManager.class).removeListener(this);
        }
    }

    private class DelayedInitListener implements ConfigLoadObserver.Listener {

        private final MailApplication application;

        private DelayedInitListener(MailApplication application) {
            this.application = application;
        }

        @Override
        public void onConfigLoaded() {
            initFlurry(application);
            // Removing itself after initFlurry limits this listener to a single run.
            application.getLocator().locate(ConfigLoadObserver.class).removeListener(this);
        }
    }

    /**
     * The steps run in this order because the EventCache must be looked up as AnalyticsLogger
     * before register puts the composite in its place.
     */
    protected void initFlurry(Application application) {
        Locator locator = Locator.from(application);
        CompositeEventLogger compositeEventLogger = new CompositeEventLogger(locator.locate(AnalyticsParams.class));
        // This logger is added before the enabled check, so events still reach the log when
        // analytics are disabled.
        compositeEventLogger.addLogger(new LogEventLogger());
        FlurryAgent.init(application.getApplicationContext(), "");
        log.i("Initialize FlurryAgent with FLURRY_ID : YOUR_FLURRY_ID");
        if (PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()).getBoolean("use_usa_location_secret_key", false)) {
            FlurryAgent.setLocation((float) 40.0d, (float) 74.0d);
        }
        addAnalyticsLoggers(compositeEventLogger, application);
        RequestArbiter instance = RequestArbiter.getInstance(application);
        // The RequestArbiter runs the command with both the cache and the composite, and this
        // happens before register, since after that the lookup no longer returns the cache.
        new SendLogsCommand(compositeEventLogger, (EventCache) locator.locate(AnalyticsLogger.class)).execute(instance);
        locator.register(AnalyticsLogger.class, compositeEventLogger);
        SecureFlagUtils.getInstance(application).initialize();
    }

    protected void addRadarLogger(CompositeEventLogger logger, Context context) {
        // The Radar flag is read from the current configuration once, when initialisation runs.
        if (ConfigurationProvider.getProvider(context).getConfiguration().isRadarEnabled()) {
            RadarAnalyticsLogger radarAnalyticsLogger = new RadarAnalyticsLogger(context);
            log.d("Radar analytic logger");
            logger.addLogger(radarAnalyticsLogger);
        }
    }

    protected boolean isAnalyticsEnabled() {
        // This static flag decides whether any of the back-end loggers below are added.
        return !AppConfig.isAnalyticsDisabled;
    }

    protected void addAnalyticsLoggers(CompositeEventLogger compositeEventLogger, Application application) {
        if (isAnalyticsEnabled()) {
            log.d("Add analytics loggers");
            addRadarLogger(compositeEventLogger, application);
            compositeEventLogger.addLogger(new FlurryEventLogger(application));
            compositeEventLogger.addLogger(new ContextEventLogger(application));
            compositeEventLogger.addLogger(new AppsFlyerEventLogger(application));
            compositeEventLogger.addLogger(new ReporterLogger(application));
            compositeEventLogger.addLogger(new FirebaseEventLogger(FirebaseAnalytics.getInstance(application)));
            addBehaviorLogger(compositeEventLogger, application);
            // This logger is added last and receives the composite itself, which by then holds
            // every logger added before it.
            compositeEventLogger.addLogger(new AnalyticsEventLogger(application, compositeEventLogger));
        }
    }

    private void addBehaviorLogger(final CompositeEventLogger compositeEventLogger, final Application application) {
        final MyTrackerEventLogger myTrackerEventLogger = new MyTrackerEventLogger(application);
        // The tracker's params are filled only when the repository next reports ready, and each
        // configuration segment key and value is put as one param.
        Locator.from(application).locate(InitConfigurationRepoManager.class).addListener(new InitConfigurationRepoManager.ConfigurationReadyListener() {
            @Override
            public void onReady() {
                Configuration config = ConfigurationProvider.getProvider(application).getConfiguration();
                AnalyticsParams params = myTrackerEventLogger.getParams();
                for (Map.Entry<String, String> entry : config.getSegments().entrySet()) {
                    params.putParam(entry.getKey(), entry.getValue());
                }
            }
        });
        // The tracker joins the composite at once, possibly before its segment params are set.
        compositeEventLogger.addLogger(myTrackerEventLogger);
    }
}
