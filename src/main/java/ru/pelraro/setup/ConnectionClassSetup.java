/*
 * Sets up connection-quality monitoring and the signal indicator in two phases. On the calling
 * thread, setUp registers a CompositeConnectionClassManager as ConnectionQualityMonitor and a
 * SignalIndicatorManager in the Locator, then starts the background phase. runSetup then fills the
 * composite with four managers that share one network info provider, starts or stops it from the
 * configuration, and turns the indicator on or off. The background phase looks up both objects, so
 * the registrations must come before super.setUp.
 */
package ru.pelraro.setup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.util.connection_class.CompositeConnectionClassManager;
import ru.pelraro.util.connection_class.ConnectionQualityMonitor;
import ru.pelraro.util.connection_class.ConnectionSpeedManager;
import ru.pelraro.util.connection_class.DefaultNetworkInfoProvider;
import ru.pelraro.util.connection_class.ForegroundConnectionManager;
import ru.pelraro.util.connection_class.NetworkConnectionManager;
import ru.pelraro.util.connection_class.PrefConnectionClassManager;
import ru.pelraro.util.signal_indicator.NotificationSignalIndicator;
import ru.pelraro.util.signal_indicator.SignalIndicatorManager;
import ru.pelraro.utils.Locator;

public class ConnectionClassSetup extends AsyncSetupStep {
    @Override
    public void setUp(MailApplication application) {
        registerConnectionClass(application);
        setupSignalIndicator(application);
        // This call must stay last, because the background task locates what the two calls above
        // register.
        super.setUp(application);
    }

    @Override
    public void runSetup(MailApplication application) {
        setupConnectionClassListeners(application);
        updateSignalIndicatorState(application);
    }

    private void registerConnectionClass(MailApplication application) {
        application.getLocator().register(ConnectionQualityMonitor.class, new CompositeConnectionClassManager(application));
    }

    private void setupConnectionClassListeners(MailApplication application) {
        // One provider instance is shared by all four managers.
        DefaultNetworkInfoProvider networkInfoProvider = new DefaultNetworkInfoProvider(application);
        ForegroundConnectionManager foregroundConnectionManager = new ForegroundConnectionManager(application, networkInfoProvider);
        final NetworkConnectionManager networkConnectionManager = new NetworkConnectionManager(application, networkInfoProvider);
        final ConnectionSpeedManager connectionSpeedManager = new ConnectionSpeedManager(application, networkInfoProvider);
        final PrefConnectionClassManager prefConnectionClassManager = new PrefConnectionClassManager(application, networkInfoProvider);

        // The cast requires the object registered under ConnectionQualityMonitor to be this
        // composite, as registerConnectionClass arranges.
        final CompositeConnectionClassManager connectionClassManager = (CompositeConnectionClassManager) application.getLocator().locate(ConnectionQualityMonitor.class);
        connectionClassManager.setFacebookManager(foregroundConnectionManager);
        connectionClassManager.setHardwareManager(networkConnectionManager);
        connectionClassManager.setHttpManager(connectionSpeedManager);
        connectionClassManager.setPreferenceManager(prefConnectionClassManager);

        final ConfigurationProvider configurationProvider = application.getLocator().locate(ConfigurationProvider.class);
        // The mode is applied once with the configuration available now, and again from the ready
        // callback, so a later configuration can start or stop the manager.
        updateConnectionMode(configurationProvider.getConfiguration(), connectionClassManager);
        Locator.from(application).locate(InitConfigurationRepoManager.class).addListener(new InitConfigurationRepoManager.ConfigurationReadyListener() {
            @Override
            public void onReady() {
                updateConnectionMode(configurationProvider.getConfiguration(), connectionClassManager);
            }
        });
    }

    private void updateConnectionMode(Configuration configuration, CompositeConnectionClassManager connectionClassManager) {
        // The manager stops only when both switches are off. Enabled false with 0 percent stops
        // it; enabled false with 5 percent, or enabled true with any percent, starts it.
        if (!configuration.isConnectionClassEnabled() && configuration.getConnectionClassSamplingPercent() <= 0) {
            connectionClassManager.stop();
        } else {
            connectionClassManager.start();
        }
    }

    private void setupSignalIndicator(MailApplication application) {
        SignalIndicatorManager signalIndicatorManager = new SignalIndicatorManager(application);
        signalIndicatorManager.register(SignalIndicatorManager.SignalIndicatorNotifier.COMPOSITE,
                NotificationSignalIndicator.create(application, SignalIndicatorManager.SignalIndicatorNotifier.COMPOSITE));
        // Registered during the synchronous phase so that updateSignalIndicatorState, run later in
        // the background, can find it.
        Locator.from(application).register(SignalIndicatorManager.class, signalIndicatorManager);
    }

    private void updateSignalIndicatorState(MailApplication application) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        boolean setOn = preferences.getBoolean("is_signal_indicator", false);
        // The indicator is active only when the build is alpha or debug and the preference is
        // true. A missing preference counts as false, and other builds are always inactive.
        Locator.from(application).locate(SignalIndicatorManager.class).setActive(SignalIndicatorManager.isAlphaOrDebugBuild() ? setOn : false);
    }
}
