/*
 * Flattens drawable resource groups into a single list of DrawableResEntry, one per item, with
 * each entry tagged with its group's qualifier. Entries are ordered by group, then by item.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.mailapp.AppConfigSource;

public class DrawableResEntryMapper {
    public Collection<DrawableResEntry> toDrawableResEntries(List<AppConfigSource.FeatureFlags.ResourcesConfig.DrawableResEntryConfig> drawableResources) {
        ArrayList<DrawableResEntry> result = new ArrayList<>();
        for (AppConfigSource.FeatureFlags.ResourcesConfig.DrawableResEntryConfig res : drawableResources) {
            String qualifier = res.getQualifier();
            for (AppConfigSource.FeatureFlags.ResourcesConfig.DrawableResEntryConfig.DrawableItemConfig item : res.getItems()) {
                // Example: a group with qualifier q and two items adds two entries, both tagged q;
                // a group with no items adds nothing.
                result.add(new DrawableResEntry(item.getName(), item.getUrl(), qualifier));
            }
        }
        return result;
    }
}
