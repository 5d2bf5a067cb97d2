/*
 * Ordered list of configuration type and profile reference pairs, filled by the loaders and read
 * by ConfigurationRepository.
 */
package ru.pelraro.config;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.ProfileReference;

public class ConfigurationBundle {

    /**
     * Kept in insertion order, with duplicate types and null references allowed; getEntries hands
     * out this live list, so sorting in mergeConfigs reorders the bundle itself.
     */
    List<Pair<ConfigurationType, ProfileReference>> entries = new ArrayList<>();

    public List<Pair<ConfigurationType, ProfileReference>> getEntries() {
        return entries;
    }

    public void addEntry(ConfigurationType type, ProfileReference profileRef) {
        entries.add(new Pair<>(type, profileRef));
    }
}
