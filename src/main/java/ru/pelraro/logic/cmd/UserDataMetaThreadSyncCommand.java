/*
 * Fetches the user's server-side data and copies its meta-thread setting into local storage. The
 * constructor queues the user data request wrapped in an authorized command for the mailbox's
 * login and server API. When that wrapper finishes OK, the data's meta-thread flag is passed to a
 * local sync command that is queued next, and the OK status becomes this command's result. A
 * non-OK request queues nothing and sets no result here.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.GetUserDataCommand;
import ru.pelraro.logic.cmd.metathreads.SyncLocalMetaThreadOptionCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

public class UserDataMetaThreadSyncCommand extends MailboxCommand {
    private final Context context;
    private final String login;

    public UserDataMetaThreadSyncCommand(@NonNull Context context, @NonNull MailboxContext mailboxContext) {
        this.login = mailboxContext.getProfile().getLogin();
        // The context is assigned before loadUserData runs, because that method reads it to build
        // the request.
        this.context = context;
        loadUserData(mailboxContext);

    }

    private void loadUserData(@NonNull MailboxContext mailboxContext) {
        GetUserDataCommand.Params params = new GetUserDataCommand.Params(mailboxContext);
        GetUserDataCommand getUserDataCommand = new GetUserDataCommand(context, params);
        // The request is queued inside an authorized wrapper, so onExecuteCommand sees the wrapper
        // rather than the request itself.
        addCommand(AuthorizedCommandImpl.createWith(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext), getUserDataCommand));
    }


    @SuppressWarnings("unchecked")
    @Override
    protected @Nullable
    <R> R onExecuteCommand(Command<?, R> command, CommandContext contextForExecute) throws JSONException {
        R result = super.onExecuteCommand(command, contextForExecute);
        // The check is on the wrapper type, because that is the child that was queued, and its OK
        // result carries the UserData.
        if (command instanceof AuthorizedCommandImpl && command.getResult() instanceof CommandStatus.OK) {
            CommandStatus.OK<GetUserDataCommand.UserData> data = (CommandStatus.OK<GetUserDataCommand.UserData>) command.getResult();
            GetUserDataCommand.UserData userData = data.getData();
            syncMetaThreadOption(login, userData.isMetaThreadsEnabled());
            setResult(data);
        }
        return result;
    }

    private void syncMetaThreadOption(String login, boolean isEnabled) {
        // The login stored at construction and the server's flag form the parameters of the local
        // sync.
        addCommand(new SyncLocalMetaThreadOptionCommand(context, new SyncLocalMetaThreadOptionCommand.Params(login, isEnabled)));

    }
}
