/*
 * Pushes locally changed mail state to the server as a chain of steps, each queued only when the
 * previous one finishes. It selects changed messages, moves them to the trash folder on the
 * server, and then updates their local mask. Next it selects locally changed threads, posts them
 * for removal to the trash folder, and updates their mask. An empty message selection skips
 * straight to the thread steps, while a null or cancelled selection, or a non-OK move or removal,
 * stops the chain. onExecutionComplete then sets OK as the result, whatever the steps returned.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import com.my.mail.R;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SelectLocalChangedThreadsDbCmd;
import ru.pelraro.data.cmd.database.UpdateMessagesMaskCommand;
import ru.pelraro.data.cmd.database.UpdateThreadsMaskCommand;
import ru.pelraro.data.cmd.server.MoveMessage;
import ru.pelraro.data.cmd.server.RemoveThreadCmd;
import ru.pelraro.data.cmd.server.ThreadPostBaseParams;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.Bitmask;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.utils.CollectionUtils;

public class SyncChangedMailsCommand extends AuthorizedCommandImpl {

    private final MailboxContext mailboxContext;
    /**
     * This folder id is used both for the server move and for each thread added to the removal
     * request.
     */
    private static final long TRASH_FOLDER_ID = 500002L;

    public SyncChangedMailsCommand(Context context, MailboxContext mailboxContext) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.mailboxContext = mailboxContext;

        SelectChangedMailsCommand.Params params = new SelectChangedMailsCommand.Params(getLogin(), getServerApi(), 3);
        SelectChangedMailsCommand selectChangedMailsCommand = new SelectChangedMailsCommand(getContext(), params);
        addCommand(selectChangedMailsCommand);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected @Nullable
    <R> R onExecuteCommand(Command<?, R> command, CommandContext contextForExecute) throws JSONException {
        R result = super.onExecuteCommand(command, contextForExecute);
        // A null or cancelled selection queues nothing else, so the chain ends here.
        if (command instanceof SelectChangedMailsCommand && result != null && !command.isCancelled()) {
            AsyncDbHandler.CommonResponse<MailMessage, Integer> response = (AsyncDbHandler.CommonResponse<MailMessage, Integer>) result;
            moveToTrash(response);
        } else if (command instanceof MoveMessage && result instanceof CommandStatus.OK) {
            updateMessagesMaskAfterMove((MoveMessage) command);
        } else if (command instanceof UpdateMessagesMaskCommand) {
            selectLocalChangedThreads();
        } else if (command instanceof SelectLocalChangedThreadsDbCmd && result != null && !command.isCancelled()) {
            postThreadsMask((AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer>) result);
        } else if (command instanceof RemoveThreadCmd && result instanceof CommandStatus.OK) {
            updateThreadsMask((RemoveThreadCmd) command);
        }
        return result;
    }

    private void moveToTrash(AsyncDbHandler.CommonResponse<MailMessage, Integer> result) {
        SelectChangedMailsCommand.ChangedMessages data = (SelectChangedMailsCommand.ChangedMessages) result.getObj();
        // With no changed ids no move is queued, so the thread steps are started directly.
        if (data != null && !data.getMessageIds().isEmpty()) {
            addCommand(mailboxContext.getTransport().createMoveMessagesCommand(getContext(), mailboxContext,
                    new MailBoxFolder(getContext().getString(R.string.trash_folder), TRASH_FOLDER_ID),
                    CollectionUtils.toArray(data.getMessageIds())));
        } else {
            selectLocalChangedThreads();
        }
    }

    private void updateMessagesMaskAfterMove(MoveMessage command) {
        UpdateMessagesMaskCommand.MaskParams maskParams = new UpdateMessagesMaskCommand.MaskParams(
                getLogin(), 3, ((MoveMessage.Params) command.getParams()).getIdsToMove(), false, false);
        addCommand(new UpdateMessagesMaskCommand(getContext(), maskParams));
    }

    private void selectLocalChangedThreads() {
        SelectLocalChangedThreadsDbCmd.ChangedThreadsParams changedThreadsParams = new SelectLocalChangedThreadsDbCmd.ChangedThreadsParams(getLogin(),
                new Bitmask.Builder(0).setFlag(3, true).build());
        addCommand(new SelectLocalChangedThreadsDbCmd(getContext(), changedThreadsParams));
    }

    private void postThreadsMask(AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> result) {
        // A null list queues no removal and ends the chain. An empty list still posts a removal
        // request that contains no threads.
        if (result.getList() != null) {
            ThreadPostBaseParams.Builder builder = new ThreadPostBaseParams.Builder();
            for (MailThreadRepresentation threadRepresentation : result.getList()) {
                builder.add(threadRepresentation, TRASH_FOLDER_ID);
            }
            addCommand(new RemoveThreadCmd(context, new ThreadPostBaseParams(mailboxContext, builder.build())));
        }
    }

    private void updateThreadsMask(RemoveThreadCmd command) {
        UpdateThreadsMaskCommand.MaskParams maskParams = new UpdateThreadsMaskCommand.MaskParams(getLogin(),
                3, CollectionUtils.toArray(command.getParams().getThreadIds()), 950L, true, false);
        addCommand(new UpdateThreadsMaskCommand(getContext(), maskParams));
    }

    @Override
    protected void onExecutionComplete() {
        super.onExecutionComplete();
        setResult(new CommandStatus.OK<>());
    }

}
