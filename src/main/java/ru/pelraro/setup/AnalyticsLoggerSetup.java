/*
 * Builds the AnalyticsParams service with default values and, once the configuration is ready,
 * adds the behavior name and a segments state to the params found in the Locator. createLogger
 * stores the application context and registers configListener. That listener later runs
 * sendSegmentsAnalytics, which reads the context field, so createLogger must run before any ready
 * callback.
 */
package ru.pelraro.setup;

import android.content.Context;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.util.analytics.logger.AnalyticsParams;
import ru.pelraro.utils.Locator;

public class AnalyticsLoggerSetup extends ServiceSetup {
    private Context context;
    private final InitConfigurationRepoManager.ConfigurationReadyListener configListener = new InitConfigurationRepoManager.ConfigurationReadyListener() {
        @Override
        public void onReady() {
            sendSegmentsAnalytics();
        }
    };

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public Object createService(MailApplication application) {
        return createLogger(application);
    }

    AnalyticsLoggerSetup() {
        super(AnalyticsParams.class);
    }

    public AnalyticsParams createLogger(MailApplication application) {
        context = application.getApplicationContext();
        Locator.from(context).locate(InitConfigurationRepoManager.class).addListener(configListener);
        return AnalyticsParams.createWithDefaults();
    }

    private void sendSegmentsAnalytics() {
        ConfigurationProvider provider = ConfigurationProvider.getProvider(context);
        Configuration configuration = provider.getConfiguration();
        // Without a behavior name nothing is added, not even the segments state.
        if (configuration.getBehaviorName() == null) {
            return;
        }
        // The params are looked up in the Locator rather than kept from createLogger, and
        // withDefaults is applied to them before the two keys are put.
        AnalyticsParams paramsWithDefaults = Locator.from(context).locate(AnalyticsParams.class);
        paramsWithDefaults.withDefaults();
        paramsWithDefaults.putParam("behaviorname", configuration.getBehaviorName());
        // Example: two segments give "exists", and an empty list gives "no_segments".
        if (!configuration.getSegments().isEmpty()) {
            paramsWithDefaults.putParam("_segments_state", "exists");
        } else {
            paramsWithDefaults.putParam("_segments_state", "no_segments");
        }
    }
}
