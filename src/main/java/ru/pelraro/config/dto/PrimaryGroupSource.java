/*
 * Supplies the mass operations used when the folder has unread mail: the overflow list as the
 * operations and the main entry as the default. The unread sub-config is fetched once, at
 * construction.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import java.util.List;

import ru.pelraro.mailapp.AppConfigSource;

public class PrimaryGroupSource implements MassOperationMapper.MassOperationSource {

    private final AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig.MassOperationsAnyFolderActionsConfig.MassOperationsAnyFolderUnreadConfig source;

    public PrimaryGroupSource(@NonNull AppConfigSource.FeatureFlags.MassOperationsAnyFolderConfig source) {
        // getActions() must return non-null here; otherwise the constructor fails with a
        // NullPointerException.
        this.source = source.getActions().getHasUnreadMail();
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
