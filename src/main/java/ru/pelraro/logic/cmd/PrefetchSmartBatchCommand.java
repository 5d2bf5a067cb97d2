/*
 * Prefetches data for several ids through per-id commands that all share one batch status command.
 * The batch command is built first from the full id list, with one container per id using the same
 * 0 and 20 arguments. Each per-id prefetch command then receives a reference to that batch
 * command. Only the per-id commands are queued here; the batch command is handed to them, not
 * added as a child.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.util.AppComponents;

public class PrefetchSmartBatchCommand extends MailboxCommand {

    private final Context context;
    private final MailboxContext mailboxContext;
    private final BatchSmartStatusCommand batchCommand;
    private final List<Long> ids;
    private final RequestInitiator requestInitiator;

    public PrefetchSmartBatchCommand(Context context, MailboxContext mailboxContext, List<Long> ids, RequestInitiator requestInitiator) {
        this.context = context;
        this.mailboxContext = mailboxContext;
        this.requestInitiator = requestInitiator;
        this.ids = ids;

        // Built after ids is assigned, because createBatchStatusCommand reads it, and before the
        // loop, because every prefetch command needs the finished instance.
        batchCommand = createBatchStatusCommand();

        for (Long id : this.ids) {
            PrefetchSmartCommand.Params params = new PrefetchSmartCommand.Params(this.mailboxContext, id, 0, 20,
                    1L, batchCommand);
            PrefetchSmartCommand command = new PrefetchSmartCommand(context, params, requestInitiator);
            addCommand(command);
        }

    }


    private BatchSmartStatusCommand createBatchStatusCommand() {
        LoadMailsParams<Long> loadMailsParams = new LoadMailsParams<>(mailboxContext, mailboxContext.getAccountId(), 0, 20);
        List<BatchSmartStatusCommand.Params.Container> batchParams = new ArrayList<>();
        // An empty id list yields a batch with no containers, and the loop above then queues no
        // prefetch commands.
        for (long id : ids) {
            BatchSmartStatusCommand.Params.Container params = new BatchSmartStatusCommand.Params.Container(id, 0, 20);
            batchParams.add(params);
        }
        BatchSmartStatusCommand.Params extendedMailsParams = new BatchSmartStatusCommand.Params(loadMailsParams, batchParams,
                AppComponents.from(context).getComponent(), requestInitiator);
        return new BatchSmartStatusCommand<>(context, extendedMailsParams);
    }

}
