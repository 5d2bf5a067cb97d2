/*
 * Runs as a chain on ChangeMailsRequest. The constructor queues a select of mails with pending
 * read or flag changes. createServerCommand turns the select's messages into one
 * MarkMessageCommand, and updateLocalFlags queues the clearing of both change bits for the given
 * ids. All three steps share the login and timestamp of the base request.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.server.ChangeMailsRequest;
import ru.pelraro.data.cmd.server.MarkMessageCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Sends the local read and flag changes of mails to the server in one marks request, then clears
 * the two change bits of the mails sent.
 */
public class MarkMailsCommand extends ChangeMailsRequest<Command<?, ? extends CommandStatus<?>>> {

    /**
     * Bit 0 of the changes column is a pending read change, bit 1 a pending flag change.
     */
    private static final int[] MARK_FLAGS = {0, 1};

    private final SelectChangedMailsCommand selectCommand;

    public MarkMailsCommand(Context context, MailboxContext mailboxContext, boolean synchronizeFromNetwork) {
        super(context, mailboxContext, synchronizeFromNetwork);
        // Selects only the mails whose changes carry one of the MARK_FLAGS bits.
        selectCommand = new SelectChangedMailsCommand(getAppContext(),
                new SelectChangedMailsCommand.Params(getLogin(), getTimestamp(), MARK_FLAGS));
        addCommand(selectCommand);
    }

    /**
     * The ids come from the select, which has finished by now; its messages tell for each change
     * whether it sets or unsets the mark.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Command<?, ? extends CommandStatus<?>> createServerCommand(String... items) {
        MarkMessageCommand.Params.Builder builder = MarkMessageCommand.Params.getBuilder();
        // A failed select, or a result of another shape, leaves the builder empty and gives a
        // request with no operations.
        Object response = selectCommand.getResult();
        if (response instanceof AsyncDbHandler.CommonResponse
                && ((AsyncDbHandler.CommonResponse<?, ?>) response).getObj() instanceof SelectChangedMailsCommand.ChangedMessages) {
            SelectChangedMailsCommand.ChangedMessages changed =
                    (SelectChangedMailsCommand.ChangedMessages) ((AsyncDbHandler.CommonResponse<?, ?>) response).getObj();
            for (MailMessage message : changed.getMessages()) {
                // Each changed message adds its operations to the builder.
                builder.applyLocalChanges(message);
            }
        }
        return new MarkMessageCommand(getAppContext(),
                new MarkMessageCommand.Params(builder.getOperations(), getLogin(), getTimestamp()));
    }

    @Override
    protected void updateLocalFlags(String[] ids) {
        // Clears both bits for the ids, queued as a further step of this chain.
        addCommand(new SetMessagesFlagCommand(getAppContext(),
                SetMessagesFlagCommand.FlagParams.forClearFlags(MARK_FLAGS, ids, getLogin())));
    }
}
