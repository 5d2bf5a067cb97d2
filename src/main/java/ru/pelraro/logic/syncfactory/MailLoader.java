/*
 * Contract for loading mail items by identifier: building a sync command from load parameters and
 * a request initiator, and executing a command for such parameters.
 */
package ru.pelraro.logic.syncfactory;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.mailbox.cmd.Command;

public interface MailLoader<ID> {
    /**
     * The header-extension flag is passed to both methods, so one load can use the same setting
     * for creating and for executing its command.
     */
    SyncMailItemsCommand<?,?,?> createCommand(LoadMailsParams<ID> params, RequestInitiator requestInitiator, boolean useHeaderExtension);

    void execute(LoadMailsParams<ID> params, Command<?, ?> command, boolean useHeaderExtension);
}
