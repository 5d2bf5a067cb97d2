/*
 * Exposes the no-unread-mail actions of the mass-operations search config as a
 * MassOperationSource, with the overflow list as the operations and main as the default.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class FilterNoUnreadItemsAdapter implements MassOperationMapper.MassOperationSource {
    private final FeatureFlags.MassOperationsSearchConfig.MassOperationsSearchActionsConfig.MassOperationsSearchNoUnreadConfig items;

    public FilterNoUnreadItemsAdapter(@NonNull FeatureFlags.MassOperationsSearchConfig config) {
        // The nested section is resolved once, at construction, so a null actions section throws
        // NullPointerException here rather than in the getters.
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
