/*
 * Copies the AMP settings DTO field by field into an AmpConfig: enabled flag, iframe source, CDN
 * and proxy hosts, debug flag, timeout and viewer log tag.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class FeatureConfigMapper {

    public Configuration.AmpConfig toFeatureConfig(FeatureFlags.AmpSettingsConfig dto) {
        return new Configuration.AmpConfig(
                dto.getEnabled(), dto.getIframeSrc(), dto.getCdnHost(), dto.getProxyHost(),
                dto.getDebug(), dto.getTimeout(), dto.getViewerLogTag()
        );
    }

}
