/*
 * Converts the emojicon DTOs from the feature flags into StickerPack objects, one per DTO in the
 * same order, each holding one Sticker per image URL.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;

import github.ankushsachdeva.emojicon.Sticker;
import github.ankushsachdeva.emojicon.StickerPack;
import ru.pelraro.logic.content.StickerPackLoader;
import ru.pelraro.config.NoOpConfigParsingErrorReporter;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class EmojiconListMapper {

    /**
     * rawData must be non-null; an empty list, not null, is what triggers the default packs.
     */
    public List<StickerPack> toEmojicons(List<FeatureFlags.EmojiconDto> rawData) {
        // Fall back to the default packs when the config has no emojicons
        List<FeatureFlags.EmojiconDto> data = rawData.isEmpty() ? StickerPackLoader.loadStickerPacks(new NoOpConfigParsingErrorReporter()) : rawData;
        ArrayList<StickerPack> result = new ArrayList<>();
        for (FeatureFlags.EmojiconDto item : data) {
            ArrayList<Sticker> emojicons = new ArrayList<>();
            for (FeatureFlags.EmojiconDto.EmojiDto emojicon : item.getStickers()) {
                // Each sticker records its pack's name along with its own image URL; the pack's
                // thumbnail goes only to the StickerPack.
                emojicons.add(new Sticker(emojicon.getImageUrl(), item.getName()));
            }
            result.add(new StickerPack(item.getName(), item.getThumbnailUrl(), emojicons));
        }
        return result;
    }

}
