/*
 * Builds the highlights ActionModeConfig from its DTO. It passes the feature name, the highlight
 * flags and a settings item parsed from a "first/second" string into a NamedPair, which is null
 * when the string is absent or malformed.
 */
package ru.pelraro.config.dto;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class ReferenceMapper {

    /**
     * Two runs of word characters separated by one slash, e.g. "settings/Privacy"; a dot or a
     * space anywhere makes matches() fail.
     */
    private static final Pattern componentPattern = Pattern.compile("([\\w\\d]+)/([\\w\\d]+)");

    public Configuration.ActionModeConfig toProductConfig(FeatureFlags.HighlightsConfig dto) {
        return new Configuration.ActionModeConfig(dto.getFeatureName(), dto.getHighlightSettingsButton(), dto.getHighlightToolbarCounter(), parseComponent(dto.getHighlightSettingsItem()), dto.getGoStraightToHighlightedItem());
    }

    @Nullable
    private Configuration.NamedPair parseComponent(String component) {
        Configuration.NamedPair pair = null;
        if (!TextUtils.isEmpty(component)) {
            final Matcher matcher = componentPattern.matcher(component);
            if (matcher.matches()) {
                pair = new Configuration.NamedPair(matcher.group(1), matcher.group(2));
            }
        }
        return pair;
    }

}
