/*
 * Loads a folder page from a batch smart-status request that may already have run. The first
 * createCommand call hands out the shared BatchSmartStatusCommand. Once that command has a result,
 * later calls build a CachedStatusCommand for the current page, which returns the stored status
 * instead of executing a request. hasMoreItems always answers false, so this load never reports
 * further pages.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.AppComponents;

public class SmartStatusLoadCommand extends FoldersLoadCommand {

    private final BatchSmartStatusCommand statusCommand;

    public SmartStatusLoadCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator, BatchSmartStatusCommand statusCommand) {
        super(context, params, initiator, false);
        this.statusCommand = statusCommand;
    }

    @Override
    Command<?, ?> createCommand(LoadMailsParams<Long> params, RequestInitiator initiator) {
        // A null result means the shared command has not produced a status yet, so it is returned
        // to be run itself.
        if (statusCommand.getResult() == null) {
            return statusCommand;
        } else {
            // The page is described by the container id, offset and limit of the current params,
            // passed as a one-element container list.
            BatchSmartStatusCommand.Params.Container pageParams = new BatchSmartStatusCommand.Params.Container(
                    params.getContainerId(), params.getOffset(), params.getLimit());
            BatchSmartStatusCommand.Params batchParams = new BatchSmartStatusCommand.Params(params,
                    Collections.singletonList(pageParams), AppComponents.from(context).getComponent(), initiator);
            return new CachedStatusCommand(context, batchParams, (CommandStatus) statusCommand.getResult());
        }
    }

    @Override
    boolean hasMoreItems(List<VisitableEntity<String>> messages, MailBoxFolder folder, int count) {
        return false;
    }

    public static class CachedStatusCommand extends BatchSmartStatusCommand {

        private CommandStatus status;

        public CachedStatusCommand(Context context, Params params, CommandStatus status) {
            super(context, params);
            this.status = status;
        }

        @Override
        protected CommandStatus<?> onExecute(CommandContext executeArgs) {
            return status;
        }
    }
}
