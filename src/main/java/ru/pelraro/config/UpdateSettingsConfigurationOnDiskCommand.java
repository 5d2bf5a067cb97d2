/*
 * Writes a configuration string to the named file through WriteFileCommand, with the text written
 * unchanged.
 */
package ru.pelraro.config;

import android.support.annotation.Nullable;

import ru.pelraro.data.cmd.fs.WriteFileCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateSettingsConfigurationOnDiskCommand")
public class UpdateSettingsConfigurationOnDiskCommand extends WriteFileCommand<String> {

    public UpdateSettingsConfigurationOnDiskCommand(String configuration, String fileName) {
        // The base class takes the file name first and the content second, the reverse of this
        // constructor's order.
        super(fileName, configuration);
    }

    @Nullable
    @Override
    protected String getContent(String content) {
        return content;
    }
}
