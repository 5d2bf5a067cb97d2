/*
 * Gives code holding a command the status that the command's account session ended with.
 */
package ru.pelraro.serverapi;

import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * A command that tells whether the server took its account's session: NO_AUTH or BAD_SESSION
 * when it did not.
 */
public interface AuthorizationAware {
    CommandStatus<?> getStatus();
}
