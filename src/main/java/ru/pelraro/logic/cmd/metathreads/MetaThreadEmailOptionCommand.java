/*
 * Reads the meta-thread option from the server and, once the server answers with an OK status,
 * copies the returned enabled flag into local storage. The constructor queues a
 * ServerEmailCommand. onExecuteCommand checks each finished command and, after a successful server
 * reply, appends a SyncLocalMetaThreadOptionCommand. The local write therefore happens only after
 * a successful server reply.
 */
package ru.pelraro.logic.cmd.metathreads;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.ServerEmailCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.ClassCommandFilter;
import ru.pelraro.serverapi.ServerCommandEmailParams;

public class MetaThreadEmailOptionCommand extends ClassCommandFilter {

    public MetaThreadEmailOptionCommand(Context context, MailboxContext mailboxContext) {
        super(context, ServerEmailCommand.class, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));

        final ServerCommandEmailParams params = new ServerCommandEmailParams(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        addCommand(new ServerEmailCommand(context, params));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext commandContext) throws JSONException {
        // The superclass handles the finished command first, so its own processing is done before
        // any follow-up step is queued.
        T result = super.onExecuteCommand(cmd, commandContext);

        if (cmd instanceof ServerEmailCommand) {
            Object commandStatus = cmd.getResult();
            if(ApiStatus.statusOK(commandStatus)) {
                // The status is already known to be OK, so its data can be cast to the response.
                // The enabled value comes from the server reply, not from the caller.
                ServerEmailCommand.Response response = (ServerEmailCommand.Response) ((CommandStatus<?>) commandStatus).getData();
                addCommand(new SyncLocalMetaThreadOptionCommand(getContext(), new SyncLocalMetaThreadOptionCommand.Params(getAccount(), response.isEnabled())));
            }
        }
        return result;
    }
}
