/*
 * Builds the welcome-screen IconConfig from the login screen config, matching the icon type name
 * without regard to case.
 */
package ru.pelraro.config.dto;

import java.util.Locale;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource;
import ru.pelraro.ui.auth.welcome.IconType;

public class IconConfigMapper {
    public Configuration.IconConfig toIconConfig(AppConfigSource.FeatureFlags.WelcomeLoginScreenConfig source) {
        IconType iconType;
        try {
            iconType = IconType.valueOf(source.getIconType().toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            iconType = IconType.SMALL_MOBILE;
        }
        return new Configuration.IconConfig(source.getEnabled(), source.getEnabledWithCheckWasLogin(), iconType);
    }
}
