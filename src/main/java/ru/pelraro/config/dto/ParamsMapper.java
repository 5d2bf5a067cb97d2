/*
 * Converts the message-from-shortcut flags into ConfigOptions through its builder.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.ConfigOptions;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class ParamsMapper {
    public ConfigOptions toConfigParams(FeatureFlags.MessageFromShortcutConfig messageFromShortcutConfig) {
        ConfigOptions.Builder builder = new ConfigOptions.Builder();
        // Subject maps to name, the show-snackbar flag to enabled, the clipboard-ask flag to flag
        // D, the snackbar text to url and the default-icon flag to flag E; a null snackbar config
        // throws NullPointerException.
        builder.setName(messageFromShortcutConfig.getSubject())
                .setEnabled(messageFromShortcutConfig.getSnackbarConfig().getNeedShowSnackbar())
                .setFlagD(messageFromShortcutConfig.getSnackbarConfig().getNeedAskBeforeInsertTextFromClipboard())
                .setUrl(messageFromShortcutConfig.getSnackbarConfig().getTextForSnackbar())
                .setFlagE(messageFromShortcutConfig.getUseDefaultIcon());
        return builder.build();
    }
}
