/*
 * A file write command whose target path is fixed to the SETTINGS configuration file in the app
 * file store, with a content hook that drops text identical to what is already known.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.data.cmd.fs.WriteFileCommand;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Writes edited settings over the SETTINGS configuration file. Settings equal to the stored ones
 * are not written again, and the result is then false.
 */
@LogConfig(logLevel = Level.D, logTag = "SaveSettingsCommand")
public class SaveSettingsCommand extends WriteFileCommand<String> {

    private static final Log LOG = Log.getLog(SaveSettingsCommand.class);

    /**
     * The last known file text; when it is null, any non-null settings differ from it and pass
     * through to the write.
     */
    private final String currentSettings;

    public SaveSettingsCommand(Context context, String settings, @Nullable String currentSettings) {
        // The path is resolved once, at construction, from the file name of the SETTINGS
        // configuration type.
        super(AppFileStore.getInstance(context).getFilePath(ConfigurationType.SETTINGS.getFileName()), settings);
        this.currentSettings = currentSettings;
    }

    @Nullable
    @Override
    protected String getContent(String settings) {
        // TextUtils.equals treats two nulls as equal, so null settings with a null current value
        // are also dropped, and "a" against "a" returns null while "b" against "a" returns "b".
        if (TextUtils.equals(settings, currentSettings)) {
            LOG.d("Settings unchanged, nothing to save");
            return null;
        }
        return settings;
    }
}
