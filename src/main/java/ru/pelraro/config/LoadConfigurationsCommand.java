/*
 * Batch command that reads configuration files from disk, one sub-command per configuration type,
 * and gathers the parsed results into one ConfigurationBundle, which becomes its result. The
 * constructor maps each type's file path to that type and queues a
 * ReadConfigurationFromDiskCommand for the path. As each sub-command finishes, onExecuteCommand
 * looks its path up again and adds the parsed profile to the bundle.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.util.AppFileStore;

public class LoadConfigurationsCommand extends MailboxCommand {

    private final ConfigurationBundle parser = new ConfigurationBundle();

    /**
     * Keyed by file path because a finished read command exposes only its path; if two types share
     * a file name, only the later type stays here.
     */
    private final Map<String, ConfigurationType> configTypes  = new HashMap<>(3);

    public LoadConfigurationsCommand(Context context, List<ConfigurationType> types) {
        super();

        for (ConfigurationType type : types) {
            String path = getFilePath(context, type);
            configTypes.put(path, type);
            addCommand(new ReadConfigurationFromDiskCommand(context, path));
        }
    }

    public LoadConfigurationsCommand(Context context) {
        this(context, Arrays.asList(ConfigurationType.SETTINGS, ConfigurationType.RB, ConfigurationType.OMICRON));
    }

    private String getFilePath(Context context, ConfigurationType type) {
        return AppFileStore.getInstance(context).getFilePath(type.getFileName());
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) throws JSONException {
        R result = super.onExecuteCommand(command, context);
        // A null result means the file failed to parse, so that type is skipped and the bundle is
        // left as it was.
        if (command instanceof ReadConfigurationFromDiskCommand && command.getResult() != null) {
            ConfigurationType configurationType = configTypes.get((String) ((ReadConfigurationFromDiskCommand)command).getParams());
            if (configurationType != null) {
                parser.addEntry(configurationType, ((ProfileReference)command.getResult()));
                // The result is set again after every added entry, so this class sets no result
                // when no file yields a profile.
                setResult(parser);
            }
        }

        return result;
    }
}
