/*
 * Runs a mailbox batch whose single sub-command reads configuration.json from the assets. The
 * result of that command becomes a ConfigurationBundle with one RB entry, which is set as the
 * batch result.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class ConfigurationBatchCommand extends MailboxCommand {

    private ConfigurationBundle bundle;

    public ConfigurationBatchCommand(Context context) {
        bundle = new ConfigurationBundle();
        addCommand(new LoadEtalonConfigurationCommand(context, "configuration.json"));
    }

    /**
     * Runs after each sub-command and passes its result through unchanged; only a non-null result
     * from the asset loader for configuration.json adds the RB entry and sets the bundle as the
     * batch result.
     */
    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> cmd, CommandContext contextOfExecution) throws JSONException {
        Object result = super.onExecuteCommand(cmd, contextOfExecution);
        if (cmd instanceof LoadEtalonConfigurationCommand && result != null) {
            LoadEtalonConfigurationCommand command = (LoadEtalonConfigurationCommand) cmd;
            if (command.getParams().equals("configuration.json")) {
                bundle.addEntry(ConfigurationType.RB, command.getResult());
                setResult(bundle);
            }
        }
        return (R) result;
    }
}
