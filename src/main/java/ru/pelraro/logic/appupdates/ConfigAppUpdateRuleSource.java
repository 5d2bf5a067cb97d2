/*
 * Supplies update rules straight from the current app configuration.
 */
package ru.pelraro.logic.appupdates;

import android.content.Context;

import java.util.List;

import ru.pelraro.config.ConfigurationProvider;

public class ConfigAppUpdateRuleSource implements AppUpdateRuleSource {

    private final Context context;

    public ConfigAppUpdateRuleSource(Context context) {
        this.context = context;
    }

    @Override
    public List<AppUpdateRule> getRules() {
        // Reads the configuration again on each call, so the rules reflect the latest
        // configuration.
        return ConfigurationProvider.getProvider(context)
                .getConfiguration()
                .getAppUpdateInfo()
                .getRules();
    }
}
