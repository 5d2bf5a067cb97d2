/*
 * Exposes the has-unread-mail actions of the mass-operations search config as a
 * MassOperationSource, with the overflow list as the operations and main as the default.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class FilterItemsAdapter implements MassOperationMapper.MassOperationSource {
    private final FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchUnreadConfig items;

    public FilterItemsAdapter(@NonNull FeatureFlags.MassOperationsSearchConfig config) {
        // The nested section is resolved once, at construction, so a null actions section throws
        // NullPointerException here rather than in the getters.
        items = config.getActions().getHasUnreadMail();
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
