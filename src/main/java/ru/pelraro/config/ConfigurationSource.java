package ru.pelraro.config;

import ru.pelraro.mailbox.cmd.CommandFuture;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Factory for the asynchronous command that produces a Configuration.
 */
public interface ConfigurationSource {
    CommandFuture<CommandStatus<Configuration>> createCommand();
}
