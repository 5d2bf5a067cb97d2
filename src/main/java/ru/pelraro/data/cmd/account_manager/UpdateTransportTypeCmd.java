/*
 * Command that stores a MailboxProfile's transport type as the "transport_type" user-data value on
 * the "com.my.mail" account named by the profile's login. It runs on the "IPC" executor.
 */
package ru.pelraro.data.cmd.account_manager;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommandResult;

public class UpdateTransportTypeCmd extends Command {

    /**
     * Application Context used to obtain the account manager wrapper. It is separate from the
     * CommandContext passed to the execution methods.
     */
    private final Context context;

    public UpdateTransportTypeCmd(Context context, MailboxProfile profile) {
        super(profile);
        this.context = context;
    }


    @Override
    protected Object onExecute(CommandContext commandContext) {
        return updateTransportType(commandContext);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("IPC");
    }


    protected MailCommandResult updateTransportType(CommandContext context) {
        MailboxProfile profile = (MailboxProfile) getParams();
        // The enum constant's name() is stored as the value, so getTransportType() must be
        // non-null. A new MailCommandResult is returned whatever setUserData did.
        Authenticator.getAccountManagerWrapper(this.context).setUserData(new Account(profile.getLogin(), "com.my.mail"),
                "transport_type", profile.getTransportType().name());
        return new MailCommandResult();
    }
}
