/*
 * Exposes the app sync config as EditableCounts through an anonymous class that reads the config
 * on every call. The names do not line up: the profile interval comes from mailCheck and the
 * folders interval from filters.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource;

public class IntValuesMapper {
    public Configuration.EditableCounts wrapIntValues(final AppConfigSource.FeatureFlags.AppSyncConfig config) {
        return new Configuration.EditableCounts() {

            @Override
            public int getMetaThreadsSyncInterval() {
                return config.getMetaThreadOption();
            }

            @Override
            public int getProfileSyncInterval() {
                return config.getMailCheck();
            }

            @Override
            public int getHelpersSyncInterval() {
                return config.getHelpers();
            }

            @Override
            public int getFoldersSyncInterval() {
                return config.getFilters();
            }
        };
    }
}
