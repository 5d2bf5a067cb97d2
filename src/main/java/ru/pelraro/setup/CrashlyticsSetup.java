/*
 * Defers crash-reporting setup until the initial configuration is ready. A listener registered on
 * the configuration repo manager builds the Crashlytics kit and hands it to Fabric, so nothing is
 * initialized while the setup step itself runs.
 */
package ru.pelraro.setup;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.util.NetworkUtils;
import ru.pelraro.utils.Locator;

public class CrashlyticsSetup implements SetUpStep {

    @Override
    public void setUp(final MailApplication application) {
        Locator.from(application).locate(InitConfigurationRepoManager.class)
                .addListener(new InitConfigurationRepoManager.ConfigurationReadyListener() {
                    @Override
                    public void onReady() {
                        // Reporting stays on only when both the configuration flag and the
                        // network-level reporting permission are true; either one being false
                        // turns it off.
                        boolean crashlyticsEnabled = ConfigurationProvider.getProvider(application)
                                .getConfiguration()
                                .isCrashlyticsEnabled() && NetworkUtils.isReportingAllowed();
                        // The kit is registered even when reporting is off, through the core's
                        // disabled flag, so Fabric.with runs in both cases.
                        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                                .core(new CrashlyticsCore.Builder().disabled(!crashlyticsEnabled).build()).build();
                        Fabric.with(application, crashlyticsKit);
                    }
                });
    }
}
