/*
 * Builds a WebViewEventsConfig, compiling the analytics regex once here. An invalid regex throws
 * PatternSyntaxException from this method.
 */
package ru.pelraro.config.dto;

import java.util.regex.Pattern;

import ru.pelraro.config.WebViewEventsConfig;
import ru.pelraro.mailapp.AppConfigSource;

public class PatternConfigMapper {
    public WebViewEventsConfig toPatternConfig(AppConfigSource.FeatureFlags.WebviewEventConfig config) {
        return new WebViewEventsConfig(config.getLoggingEnabled(), Pattern.compile(config.getAnalyticsRegex()), config.getAmpFallbackLogTags());
    }
}
