/*
 * Prefetch that reads one message's content from the database and then loads its neighbouring
 * messages from the server, followed by an avatar load for each neighbour that loads successfully.
 * The chain grows in onExecuteCommand: the database read queues up to two content loads, and each
 * successful content load queues one avatar command. Commands added after cancelAll are dropped by
 * the base class.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.MailContentLoadCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class MailContentPrefetch extends PrefetchCommand {

    private final Context context;

    public MailContentPrefetch(Context context, MailboxContext params, String messageId) {
        super(context, params);
        this.context = context;
        // The starting command is a local database read of the requested message, keyed by message
        // id and account login.
        addCommand(new SelectMailContent(this.context, new SelectMailContent.Params(messageId, getLogin())));
    }

    @Override
    @Nullable
    @CheckForNull
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext executor) throws JSONException {
        T response = super.onExecuteCommand(cmd, executor);
        if (cmd instanceof SelectMailContent && response != null) {
            AsyncDbHandler.CommonResponse result = (AsyncDbHandler.CommonResponse) response;
            MailMessageContent content = (MailMessageContent) result.getItem();
            if (content != null) {
                // A null id or the literal "0" means there is no neighbour; for example, next "0"
                // and prev "17" queue only the load of "17".
                if (content.getNextMessageId() != null && !content.getNextMessageId().equals("0")) {
                    loadAdjacentMessage(content.getNextMessageId());
                }
                if (content.getPrevMessageId() != null && !content.getPrevMessageId().equals("0")) {
                    loadAdjacentMessage(content.getPrevMessageId());
                }
            }
        } else if (cmd instanceof MailContentLoadCmd && ((MailContentLoadCmd) cmd).isResultOk()) {
            MailContentLoadCmd content = (MailContentLoadCmd) cmd;
            // A successful result is treated as CommandStatus.OK carrying MailMessageContent; null
            // data skips the avatar step.
            MailMessageContent result = (MailMessageContent) ((CommandStatus.OK) content.getResult()).getData();
            if (result != null) {
                addCommand(new AvatarLoadCommand(getContext(), new AvatarLoadCommand.AvatarLoadParams(result)));
            }
        }
        return response;
    }

    /**
     * Builds the content load for one neighbour, marked with the BACKGROUND request initiator.
     */
    private void loadAdjacentMessage(String messageId) {
        MailContentLoadCmd.MailContentParams mailContentParams = new MailContentLoadCmd.MailContentParams(messageId, getLogin());
        addCommand(new MailContentLoadCmd(this.context, getParams(), mailContentParams, RequestInitiator.BACKGROUND));
    }


}
