/*
 * Turns configured ad slots into SmartTagConfig entries, one per slot and in list order. When no
 * slots are configured, it falls back to a single slot read from string resources.
 */
package ru.pelraro.config.dto;

import android.text.TextUtils;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.ConfigProvider;
import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource;

public class AdSlotMapper {
    private final ConfigProvider resources;

    public AdSlotMapper(ConfigProvider resources) {
        this.resources = resources;
    }

    public List<Configuration.SmartTagConfig> toAdSlots(List<AppConfigSource.FeatureFlags.AdSlotConfig> adSlots) {
        List<Configuration.SmartTagConfig> result = new ArrayList<>();
        for (AppConfigSource.FeatureFlags.AdSlotConfig adSlot : adSlots) {
            result.add(
                    new Configuration.SmartTagConfig(adSlot.getSection(), adSlot.getFormat(), adSlot.getSlotId())
            );
        }
        // Without configured slots, fall back to the default slot from resources
        if (result.isEmpty()) {
            // An empty default slot id means no fallback, so the method returns an empty list. A
            // non-empty id must parse as an int, or Integer.parseInt throws NumberFormatException;
            // for example "123" becomes slot 123 in the wall section with a null format.
            String defaultSlotId = resources.getResourceProvider().getString(R.string.adman_default_slot);
            if (!TextUtils.isEmpty(defaultSlotId)) {
                result.add(
                        new Configuration.SmartTagConfig(resources.getResourceProvider().getString(R.string.adman_wall_section), null, Integer.parseInt(defaultSlotId))
                );
            }
        }
        return result;
    }
}
