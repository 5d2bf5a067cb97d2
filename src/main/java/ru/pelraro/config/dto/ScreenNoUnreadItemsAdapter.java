/*
 * Exposes the no-unread-mail actions of the mass-operations screen config as a
 * MassOperationSource, with the overflow list as the operations and main as the default.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class ScreenNoUnreadItemsAdapter implements MassOperationMapper.MassOperationSource {
    private final FeatureFlags.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsNoUnreadMailConfig items;

    public ScreenNoUnreadItemsAdapter(@NonNull FeatureFlags.MassOperationsConfig config) {
        // The nested section is resolved once, at construction, so a null actions section throws
        // NullPointerException here.
        items = config.getActions().getNoUnreadMail();
    }

    @Override
    public List<String> getOperations() {
        return items.getOverflow();
    }

    @Override
    public String getDefaultOperation() {
        return items.getMain();
    }
}
