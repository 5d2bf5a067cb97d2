/*
 * Adapts the colors block of the mass-operations config to the ColorSource interface that
 * ColorsMapper reads. Each getter returns one plate color string unchanged, and the getter names
 * differ from the config names.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import ru.pelraro.mailapp.AppConfigSource;

public class AccountSettingsAdapter implements ColorsMapper.ColorSource {

    private final AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderColorsConfig source;

    public AccountSettingsAdapter(@NonNull AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig source) {
        // getColors() is called only once, here, so every getter reads from the object it returned
        // at construction.
        this.source = source.getColors();
    }

    @Override
    public String getTitleColor() {
        return source.getPlateTextInactive();
    }

    @Override
    public String getTextColor() {
        return source.getPlateTextActive();
    }

    @Override
    public String getButtonColor() {
        return source.getPlateBg();
    }

    @Override
    public String getLinkColor() {
        return source.getPlateIcon();
    }
}
