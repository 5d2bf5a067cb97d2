package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource;

public class IntValuesMapper {
    /**
     * The returned counts are read from config on every call rather than copied, so they follow
     * later changes to that object.
     */
    public Configuration.EditableCounts wrapIntValues(final AppConfigSource.FeatureFlags.AppSyncConfig config) {
        return new Configuration.EditableCounts() {

            @Override
            public int getDefaultCount() {
                return config.getDefaultCount();
            }

            @Override
            public int getMaxCount() {
                return config.getMaxCount();
            }

            @Override
            public int getMinCount() {
                return config.getMinCount();
            }

            @Override
            public int getStepCount() {
                return config.getStepCount();
            }
        };
    }
}
