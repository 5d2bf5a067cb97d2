/*
 * Writes one profile reference to a file. The constructor passes the file name and the data on to
 * WriteFileCommand, and the text written is the reference's login.
 */
package ru.pelraro.config;

import android.support.annotation.Nullable;

import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.data.cmd.fs.WriteFileCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateConfigurationOnDiskCommand")
public class UpdateConfigurationOnDiskCommand extends WriteFileCommand<ProfileReference> {

    public UpdateConfigurationOnDiskCommand(ProfileReference data, String filename) {
        super(filename, data);
    }

    @Nullable
    @Override
    protected String getContent(ProfileReference data) {
        return data.getLogin();
    }

}
