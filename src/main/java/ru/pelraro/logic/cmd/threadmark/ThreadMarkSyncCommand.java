/*
 * Sends locally changed thread marks to the server and clears the local marks after each batch.
 * The base class receives a bitmask with flags zero and one set and supplies the changed threads
 * through SelectLocalChangedThreadsDbCmd. Their list goes to executeChunked, which builds
 * MarkThreadCommand batches through createCommand. After each batch, unless isTerminalStatus
 * reports true, ClearThreadsMarksDbCmd clears the marks for that batch's ids in the threads
 * source.
 */
package ru.pelraro.logic.cmd.threadmark;

import android.content.Context;

import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.ClearThreadsMarksDbCmd;
import ru.pelraro.data.cmd.database.SelectLocalChangedThreadsDbCmd;
import ru.pelraro.data.cmd.server.MarkThreadCommand;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.LocalChangedThreadsCommand;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.content.Bitmask;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;

public class ThreadMarkSyncCommand extends LocalChangedThreadsCommand<MarkThreadCommand> {

    private final MailboxContext profile;

    public ThreadMarkSyncCommand(Context context, MailboxContext profile) {
        // The mask starts at 0, with flag bits zero and one set, and is handed to the base class.
        super(context,
                profile,
                new Bitmask.Builder(0)
                        .setFlagOne(true)
                        .setFlagZero(true)
                        .build()
        );
        this.profile = profile;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(cmd, commandContext);

        if (cmd instanceof SelectLocalChangedThreadsDbCmd) {
            AsyncDbHandler.CommonResponse<MailThreadRepresentation, ?> response = (AsyncDbHandler.CommonResponse<MailThreadRepresentation, ?>) result;
            // A null response, an exception or a null list queues no batches, so no server call is
            // made.
            if (response != null && !response.hasException()) {
                List<MailThreadRepresentation> list = response.getList();
                if (list != null) {
                    executeChunked(list.toArray(new MailThreadRepresentation[list.size()]));
                }
            }
        } else if (cmd instanceof MarkThreadCommand) {
            MarkThreadCommand markThreadCommand = (MarkThreadCommand) cmd;
            // When isTerminalStatus reports true, the batch's marks are left in place; only the
            // ids of this batch are ever cleared.
            if (!SyncMailItemsCommand.isTerminalStatus(markThreadCommand)) {
                ClearThreadsMarksDbCmd.Params clearParams = new ClearThreadsMarksDbCmd.Params(
                        markThreadCommand.getParams().getIds(),
                        getThreadsSource()
                );
                addCommand(new ClearThreadsMarksDbCmd(getContext(), clearParams));
            }
        }

        return result;
    }

    @Override
    protected MarkThreadCommand createCommand(MailThreadRepresentation... threads) {
        MarkThreadCommand.Params.Builder builder = new MarkThreadCommand.Params.Builder();
        for (MailThreadRepresentation thread : threads) {
            builder.addThread(thread);
        }
        return new MarkThreadCommand(getContext(), builder.build(profile));
    }
}
