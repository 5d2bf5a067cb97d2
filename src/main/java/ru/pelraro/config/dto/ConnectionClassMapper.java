/*
 * Builds a ConnectionClassConfig from the three default bandwidth thresholds in the feature flags,
 * using the config's builder.
 */
package ru.pelraro.config.dto;

import ru.pelraro.mailapp.AppConfigSource;
import ru.pelraro.util.connection_class.ConnectionClassConfig;

public class ConnectionClassMapper {
    /**
     * Copies the bandwidth thresholds into a ConnectionClassConfig.
     */
    public ConnectionClassConfig toConnectionClass(AppConfigSource.FeatureFlags config) {
        ConnectionClassConfig.Builder builder = new ConnectionClassConfig.Builder();
        builder.setGoodBandwidth(config.getDefaultGoodBandwidth());
        builder.setModerateBandwidth(config.getDefaultModerateBandwidth());
        builder.setPoorBandwidth(config.getDefaultPoorBandwidth());
        // This method does not check that the good, moderate and poor values are in any particular
        // order.
        return builder.build();
    }
}
