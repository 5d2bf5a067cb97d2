/*
 * Builds server-side commands for helper state, each wrapped in an EmailServerCommandTask that
 * carries the mailbox login and server API derived from the given MailboxContext via MailboxUtils.
 */
package ru.pelraro.logic.helpers;

import android.content.Context;

import ru.pelraro.data.cmd.server.SaveHelperOnServerCommand;
import ru.pelraro.data.cmd.server.EmailServerCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.EmailServerCommandTask;

public class ServerHelperCommandFactory {

    private Context context;

    public ServerHelperCommandFactory(Context context) {
        this.context = context;
    }

    /**
     * Packs the mailbox context and a single HelperStateChange into the save command's params. The
     * stored Android Context is passed to both the inner command and the task that wraps it.
     */
    public Command<Void, Object> createSaveCommand(MailboxContext mailboxContext, HelperStateChange change) {
        SaveHelperOnServerCommand cmd = new SaveHelperOnServerCommand(context, new SaveHelperOnServerCommand.Params(mailboxContext, change));

        return new EmailServerCommandTask(context, cmd, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
    }

    /**
     * Unlike the save path, the inner command here gets only login and server API parameters, with
     * no helper-specific data.
     */
    public Command<Void, Object> createLoadCommand(MailboxContext mailboxContext) {
        EmailServerCommand cmd = new EmailServerCommand(context, new ServerCommandEmailParams(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext)));
        return new EmailServerCommandTask(context, cmd, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
    }
}
