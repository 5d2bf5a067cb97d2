/*
 * Supplies a Configuration asynchronously. loadConfiguration returns a future whose command status
 * carries the loaded configuration.
 */
package ru.pelraro.config;

import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandStatus;

public interface ConfigurationSource {
    CommandResultFuture<CommandStatus<Configuration>> loadConfiguration();
}
