/*
 * Creates one ConfigurationRepository and makes it available under three keys:
 * ConfigurationProvider through the class passed to the constructor, and ConfigurationSource and
 * ConfigurationRepository registered by setUp.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.ConfigurationSource;
import ru.pelraro.config.ContextConfigLoader;

public class ConfigSetup extends ServiceSetup {
    private ConfigurationRepository configurationRepository;

    @Override
    public Object createService(MailApplication application) {
        return createConfig(application);
    }

    protected ConfigSetup() {
        super(ConfigurationProvider.class);
    }

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
        // configurationRepository is assigned only inside createConfig, so these lines need
        // super.setUp to have led to that call first; otherwise null would be registered.
        application.getLocator().register(ConfigurationSource.class, configurationRepository);
        application.getLocator().register(ConfigurationRepository.class, configurationRepository);
    }

    public ConfigurationProvider createConfig(MailApplication application) {
        configurationRepository = new ConfigurationRepository(application, new ContextConfigLoader(application));
        return configurationRepository;
    }

}
