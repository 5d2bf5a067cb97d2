package ru.pelraro.config;

import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Factory for the asynchronous command that produces a Configuration.
 */
public interface ConfigurationSource {
    Command2<CommandStatus<Configuration>> loadConfiguration();
}
