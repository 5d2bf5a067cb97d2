/*
 * Drains a database queue of pong URLs one at a time: poll a URL, ping it, and poll again, whether
 * the ping succeeded or not. A failed ping re-inserts the URL with its retry count raised, up to a
 * limit. The loop ends when a poll returns no URL or the poll itself fails.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.net.Uri;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.InsertPongUrlCommand;
import ru.pelraro.data.cmd.database.PollPongUrlCommand;
import ru.pelraro.data.cmd.server.PingCommand;
import ru.pelraro.data.cmd.server.SendPongCmd;
import ru.pelraro.data.entities.PongUrl;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class PongSendCommand extends MailboxCommand {

    private final Context context;

    public PongSendCommand(Context context) {
        this.context = context;
        // Starts the loop; every later step is queued from onExecuteCommand.
        addCommand(new PollPongUrlCommand(context));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @CheckForNull
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(cmd, commandContext);
        if (cmd instanceof PollPongUrlCommand && DatabaseCommand.isSuccess(result)) {
            PollPongUrlCommand command = (PollPongUrlCommand) cmd;
            AsyncDbHandler.CommonResponse event = (AsyncDbHandler.CommonResponse) command.getResult();
            PongUrl url = (PongUrl) event.getObj();
            // A null object means the queue is empty, so nothing more is queued and the chain
            // ends.
            if (url != null) {
                addCommand(createSendPongCommand(url));
            }
        } else if (cmd instanceof SendPongCmd) {
            if (result instanceof CommandStatus.OK) {
                addCommand(new PollPongUrlCommand(context));
            } else {
                SendPongCmd pongCmd = (SendPongCmd) cmd;
                SendPongCmd.PongCommandParams data = pongCmd.getParams();
                retryPong(data.getPongUrl());
                addCommand(new PollPongUrlCommand(context));
            }
        }
        return result;
    }

    private void retryPong(PongUrl pongUrl) {
        // A URL stored with 0 retries is tried up to four times: failures at 0, 1 and 2 re-insert
        // it with 1, 2 and 3, and a failure at 3 drops it.
        if (pongUrl.getRetries() < 3) {
            PongUrl newUrl = new PongUrl(pongUrl.getUrl(), pongUrl.getRetries() + 1);
            addCommand(new InsertPongUrlCommand(context, newUrl));
        }
    }

    private SendPongCmd createSendPongCommand(PongUrl event) {
        // The stored URL string is parsed into a Uri for the ping; the original PongUrl goes into
        // the params so a retry can read it back.
        PingCommand ping = new PingCommand(context, Uri.parse(event.getUrl()));
        SendPongCmd.PongCommandParams params = new SendPongCmd.PongCommandParams(event);
        return new SendPongCmd(context, params, ping);
    }
}
