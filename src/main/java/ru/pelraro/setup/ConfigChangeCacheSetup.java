/*
 * Waits for the configuration to be ready. When that configuration overrides resources, it
 * rebuilds the application's resource cache from it and then starts a translations update.
 * applyCacheSettings is static and takes the configuration as an argument, so it does not depend
 * on the listener.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.config.translation.NetworkTranslationsProvider;
import ru.pelraro.config.translation.TranslationsCommandProvider;
import ru.pelraro.config.translation.TranslationsUpdater;
import ru.pelraro.data.cache.MailResources;
import ru.pelraro.data.cache.ResourceEntryLoader;
import ru.pelraro.utils.Locator;

public class ConfigChangeCacheSetup implements SetUpStep {
    @Override
    public void setUp(final MailApplication application) {
        Locator.from(application).locate(InitConfigurationRepoManager.class)
                .addListener(new InitConfigurationRepoManager.ConfigurationReadyListener() {
                    @Override
                    public void onReady() {
                        final ConfigurationProvider provider = ConfigurationProvider.getProvider(application);
                        if (provider.getConfiguration().isResourcesOverridden()) {
                            applyCacheSettings(application, provider.getConfiguration());
                            // Translations are updated only after the cache settings have been
                            // applied.
                            new TranslationsUpdater(application.getApplicationContext(),
                                    new TranslationsCommandProvider(application.getApplicationContext()),
                                    new NetworkTranslationsProvider(application.getApplicationContext())).update();
                        }
                    }
                });
    }

    static void applyCacheSettings(MailApplication application, Configuration configuration) {
        MailResources resources = application.getResources();
        resources.reset();
        resources.preloadDrawables(configuration.getDrawables());
        new ResourceEntryLoader(resources, true).loadEntries(configuration.getStrings());
        // From onReady this is reached only with the flag true, so that path always enables; the
        // disable branch applies when given a configuration whose flag is false.
        if (configuration.isResourcesOverridden()) {
            resources.enableDynamicResources();
        } else {
            resources.disableDynamicResources();
        }
    }

}
