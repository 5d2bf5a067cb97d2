/*
 * Feeds the mass-operations search colors into ColorsMapper. Inactive plate text becomes the
 * title, active plate text the text, the plate background the button and the plate icon the link,
 * so they land in MutableIntegers slots three, two, one and four.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class ThemeColorsAdapter implements ColorsMapper.ColorSource {
    private final FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchColorsConfig colors;

    public ThemeColorsAdapter(@NonNull FeatureFlags.MassOperationsSearchConfig config) {
        colors = config.getColors();
    }

    @Override
    public String getTitleColor() {
        return colors.getPlateTextInactive();
    }

    @Override
    public String getTextColor() {
        return colors.getPlateTextActive();
    }

    @Override
    public String getButtonColor() {
        return colors.getPlateBg();
    }

    @Override
    public String getLinkColor() {
        return colors.getPlateIcon();
    }
}
