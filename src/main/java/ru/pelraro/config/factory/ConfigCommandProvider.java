/*
 * Supplies a new command on each call, created without arguments.
 */
package ru.pelraro.config.factory;

import ru.pelraro.mailbox.cmd.MailboxCommand;

public interface ConfigCommandProvider {

    MailboxCommand createCommand();
}
