/*
 * Copies the clicker config's enabled flag, link URL and API URL, in that argument order, into a
 * LinkConfig, with no checks or defaults.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource;

public class ConfigEntryMapper {
    public Configuration.LinkConfig toConfigEntry(AppConfigSource.FeatureFlags.ClickerConfig data) {
        return new Configuration.LinkConfig(
                data.getEnabled(),
                data.getLinkUrl(),
                data.getApiUrl()
        );
    }
}
