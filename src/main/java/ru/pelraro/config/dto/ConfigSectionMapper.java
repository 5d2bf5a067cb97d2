/*
 * Copies the PrebidConfig DTO's enabled flag, banner config id and interstitial config id into a
 * new ServerConfig.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class ConfigSectionMapper {

    public Configuration.ServerConfig toSettings(FeatureFlags.PrebidConfig dto) {
        return new Configuration.ServerConfig(dto.getEnabled(), dto.getBannerConfigId(), dto.getInterstitialConfigId());
    }

}
