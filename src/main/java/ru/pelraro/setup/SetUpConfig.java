/*
 * Registers the configuration repository manager at start-up. The ServiceSetup base is constructed
 * with InitConfigurationRepoManager.class, createService supplies an instance made from the
 * application context, and setUp only defers to the base.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.config.InitConfigurationRepoManager;

public class SetUpConfig extends ServiceSetup {

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public Object createService(MailApplication application) {
        return createInitConfigurationRepoManager(application);
    }

    SetUpConfig() {
        super(InitConfigurationRepoManager.class);
    }

    public InitConfigurationRepoManager createInitConfigurationRepoManager(MailApplication application) {
        return new InitConfigurationRepoManager(application.getApplicationContext());
    }
}
