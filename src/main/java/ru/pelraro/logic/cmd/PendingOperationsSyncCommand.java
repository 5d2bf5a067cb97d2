/*
 * Replays locally stored pending move operations against the server and then clears them. The
 * constructor queues a database select of pending operations. That list is split by the
 * newsletters-only flag, and each part is grouped by source folder into one MoveAllMessageCommand
 * per folder carrying that folder's senders. Each successful move records its source folder. After
 * a move, when no commands remain, a clear command is queued for each recorded folder. The overall
 * result is always set to OK on completion, whatever the individual moves returned.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.ClearPendingOperationDbCmd;
import ru.pelraro.data.cmd.database.SelectPendingOperationDbCmd;
import ru.pelraro.data.cmd.server.MoveAllMessageCommand;
import ru.pelraro.data.entities.PendingOperation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.utils.CollectionUtils2;

public class PendingOperationsSyncCommand extends AuthorizedCommandImpl {

    /**
     * Source folders whose move returned OK; a folder that appears in both the newsletter and the
     * general group is added twice and gets two clear commands.
     */
    private final List<Long> addedFolderIds = new ArrayList<>();

    public PendingOperationsSyncCommand(Context context, MailboxContext mailboxContext) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        addCommand(new SelectPendingOperationDbCmd(context, mailboxContext.getProfile().getLogin()));
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) throws JSONException {
        Object r = super.onExecuteCommand(command, context);
        if (command instanceof SelectPendingOperationDbCmd) {
            // Any other response queues no moves, so nothing is cleared and the command still
            // finishes with OK.
            if (r instanceof AsyncDbHandler.CommonResponse) {
                List<PendingOperation> operations = (List<PendingOperation>) ((AsyncDbHandler.CommonResponse) r).getList();
                processPending(operations);
            }
        } else if (command instanceof MoveAllMessageCommand) {
            MoveAllMessageCommand moveCommand = (MoveAllMessageCommand) command;
            onMoveCompleted(moveCommand, r);
        }
        return (R) r;
    }

    private void processPending(List<PendingOperation> list) {
        Pair<Collection<PendingOperation>, Collection<PendingOperation>> pair = splitByNewsletters(list);
        Collection<PendingOperation> list1 = pair.first;
        Collection<PendingOperation> list2 = pair.second;
        // The two groups are moved separately because the newsletters-only restriction is set on a
        // whole move command, not on single senders.
        moveGroups(list1, true);
        moveGroups(list2, false);
    }

    private void moveGroups(Collection<PendingOperation> list, boolean newsletters) {
        // Example: operations (folder 1, sender a), (folder 1, sender b) and (folder 2, sender a)
        // in one group give two moves, folder 1 with senders [a, b] and folder 2 with [a].
        Map<Long, List<String>> map = groupByFolderAndSender(list);
        for (Map.Entry<Long, List<String>> entry : map.entrySet()) {
            Long folderId = entry.getKey();
            List<String> froms = entry.getValue();
            // 500002 is the fixed destination folder id
            MoveAllMessageCommand.Params params = new MoveAllMessageCommand.Params(folderId, 500002L,
                    getAccountLogin(), getServerApi());
            params.withFromList(froms);
            if (newsletters) {
                params.newslettersOnly();
            }
            addCommand(new MoveAllMessageCommand(getAppContext(), params));
        }
    }

    private Pair<Collection<PendingOperation>, Collection<PendingOperation>> splitByNewsletters(List<PendingOperation> list) {
        return CollectionUtils2.split(list, new CollectionUtils2.Condition<PendingOperation>() {
            @Override
            public boolean matches(PendingOperation operation) {
                return operation.isNewslettersOnly();
            }
        });
    }

    private Map<Long, List<String>> groupByFolderAndSender(Collection<PendingOperation> list) {
        return CollectionUtils2.group(list, new CollectionUtils2.Grouper<PendingOperation, Long, String>() {
            @Override
            public Long getKey(PendingOperation operation) {
                return operation.getFolderId();
            }

            @Override
            public String getValue(PendingOperation operation) {
                return operation.getSender();
            }
        });
    }

    private <R> void onMoveCompleted(MoveAllMessageCommand command, R r) {
        if (ApiStatus.statusOK(r)) {
            // A failed move leaves its folder out, so those pending operations stay stored for a
            // later run.
            addedFolderIds.add(command.getParams().getFolderIdFrom());
        }
        // Clearing waits for the last queued move so all outcomes are known; the clear commands
        // are not moves, so running them does not re-enter this check.
        if (!hasMoreCommands()) {
            clearPendingOperations();
        }
    }

    private void clearPendingOperations() {
        for (long folderId : addedFolderIds) {
            ClearPendingOperationDbCmd.Params params = new ClearPendingOperationDbCmd.Params(getAccountLogin(), folderId);
            addCommand(new ClearPendingOperationDbCmd(getAppContext(), params));
        }
    }

    @Override
    protected void onExecutionComplete() {
        super.onExecutionComplete();
        setResult(new CommandStatus.OK<>());
    }
}
