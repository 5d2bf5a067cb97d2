/*
 * Moves messages on the server as a chain of MoveMessage sub-commands that run under the login of
 * the mailbox. When the target folder id is -1, a move into folder 500002 is queued before the
 * move with the given params. Each sub-command's result overwrites the command's result.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Arrays;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.logic.cmd.IdsProvider;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

public class MoveMessagesCommand extends AuthorizedCommandImpl
implements IdsProvider {

    private final MoveMessage.Params getIdsToMove;

    public MoveMessagesCommand(Context context, MoveMessage.Params params) {
        // The login and the server API both come from the mailbox context in the params.
        super(context, MailboxUtils.getLogin(params.getMailboxContext()), MailboxUtils.toServerApi(params.getMailboxContext()));
        getIdsToMove = params;
        if (params.getFolderIdTo() == -1) {
            // without a target folder the messages are first moved to folder 500002
            addCommand(new MoveMessage(context, new MoveMessage.Params(params.getMailboxContext(), 500002L, params.getIdsToMove())));
        }

        addCommand(new MoveMessage(context, params));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        // Because each result is stored, the final result comes from the last sub-command that
        // ran. That is the move with the original params.
        T result = super.onExecuteCommand(command, context);
        setResult(result);
        return result;
    }

    @Override
    public String[] getIds() {
        // Returns a copy, so callers can change the array without altering the ids held in the
        // params.
        return Arrays.copyOf(getIdsToMove.mIdsToMove, getIdsToMove.mIdsToMove.length);
    }

}
