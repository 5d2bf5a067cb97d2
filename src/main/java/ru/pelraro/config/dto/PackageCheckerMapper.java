/*
 * Copies each package check source into a Configuration.PackageCheckerItem made of its package
 * name and signature, keeping the order and count.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class PackageCheckerMapper {
    public List<Configuration.PackageCheckerItem> toPackageCheckerItems(List<FeatureFlags.PackageCheckSource> source) {
        List<Configuration.PackageCheckerItem> items = new ArrayList<>(source.size());
        for (FeatureFlags.PackageCheckSource item : source) {
            // Every source becomes an item; empty names or signatures are not filtered out.
            items.add(new Configuration.PackageCheckerItem(item.getPackageName(), item.getSignature()));
        }
        return items;
    }
}
