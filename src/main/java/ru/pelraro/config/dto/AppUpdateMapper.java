/*
 * Converts the app-update feature block into an AppUpdateConfig. Each rule item becomes an
 * AppUpdateInfo whose rule-type and flow-type strings are turned into enums by their from()
 * factories, and the enabled flag passes through.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.Configuration;
import ru.pelraro.logic.appupdates.AppUpdateFlowType;
import ru.pelraro.logic.appupdates.AppUpdateRule;
import ru.pelraro.logic.appupdates.AppUpdateRuleType;
import ru.pelraro.mailapp.AppConfigSource;

public class AppUpdateMapper {
    public Configuration.AppUpdateConfig toAppUpdateConfig(AppConfigSource.FeatureFlags.AppUpdateConfig data) {
        List<AppUpdateRule> rules = new ArrayList<>();
        List<AppConfigSource.FeatureFlags.AppUpdateConfig.AppUpdateItemConfig> updates = data.getRules();
        for (AppConfigSource.FeatureFlags.AppUpdateConfig.AppUpdateItemConfig update : updates) {
            // Rules keep the order of data.getRules(). Each AppUpdateInfo is stored in a list
            // typed as AppUpdateRule.
            rules.add(
                    new Configuration.AppUpdateInfo(
                            update.getName(),
                            AppUpdateRuleType.from(update.getRuleType()),
                            AppUpdateFlowType.from(update.getFlowType()),
                            update.getInterval(),
                            update.getShowCount(),
                            update.getMinVersion(),
                            update.getMaxVersion()
                    )
            );
        }
        // The rule list is built whether or not the enabled flag is set; the two are passed side
        // by side.
        return new Configuration.AppUpdateConfig(data.getEnabled(), rules);
    }
}
