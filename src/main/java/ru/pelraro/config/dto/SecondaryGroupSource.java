/*
 * Supplies the mass operations used when the folder has no unread mail: the overflow list as the
 * operations and the main entry as the default. The no-unread sub-config is fetched once, at
 * construction.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailapp.AppConfigSource;

public class SecondaryGroupSource implements MassOperationMapper.MassOperationSource {

    private final AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderNoUnreadConfig source;

    public SecondaryGroupSource(@NonNull AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig source) {
        // getActions() must return non-null here; otherwise the constructor fails with a
        // NullPointerException.
        this.source = source.getActions().getNoUnreadMail();
    }

    @Override
    public List<String> getOperations() {
        return source.getOverflow();
    }

    @Override
    public String getDefaultOperation() {
        return source.getMain();
    }
}
