/*
 * Builds a LongSparseArray of foreground and background color pairs from the meta source's
 * string-keyed color map, parsing each key as a long and each color with Color.parseColor.
 */
package ru.pelraro.config.dto;

import android.graphics.Color;
import android.support.v4.util.LongSparseArray;

import java.util.Map;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class ColorPairMapMapper {
    public LongSparseArray<Configuration.IntPair> toColorPairMap(FeatureFlags.MetaSource meta) {
        LongSparseArray<Configuration.IntPair> out = new LongSparseArray<>();
        final Map<String, FeatureFlags.MetaSource.ColorPairSource> source = meta.getColors();
        // If two keys parse to the same long, for example "7" and "07", the later put replaces the
        // earlier pair.
        for (Map.Entry<String, FeatureFlags.MetaSource.ColorPairSource> colorPair : source.entrySet()) {
            final FeatureFlags.MetaSource.ColorPairSource metaSource = colorPair.getValue();
            // The fg color comes first and the bg second; a color string that cannot be parsed
            // throws IllegalArgumentException and aborts the whole map.
            final Configuration.IntPair intPair = new Configuration.IntPair(Color.parseColor(metaSource.getFg()), Color.parseColor(metaSource.getBg()));
            // A non-numeric key throws NumberFormatException.
            final long dateKey = Long.parseLong(colorPair.getKey());
            out.put(dateKey, intPair);
        }
        return out;
    }
}
