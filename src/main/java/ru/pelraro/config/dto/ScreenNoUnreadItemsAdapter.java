package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailapp.AnalyticsDto;

/**
 * Supplies the no-unread-mail operations of the mass operations screen config to
 * MassOperationMapper.
 */
public class ScreenNoUnreadItemsAdapter implements MassOperationMapper.MassOperationSource {
    private final AnalyticsDto.MassOperationsConfig.MassOperationsActionsConfig.MassOperationsNoUnreadMailConfig items;

    public ScreenNoUnreadItemsAdapter(@NonNull AnalyticsDto.MassOperationsConfig config) {
        // Both getActions() and getNoUnreadMail() must be non-null, or construction fails.
        items = config.getActions().getNoUnreadMail();
    }

    @Override
    public List<String> getOperations() {
        return items.getOperations();
    }

    @Override
    public String getDefaultOperation() {
        return items.getDefaultOperation();
    }
}
