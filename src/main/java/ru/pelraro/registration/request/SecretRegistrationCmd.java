/*
 * A command group holding a single request, a SecretSignUp built from the form. The overridden
 * onExecuteCommand runs each command through the parent and keeps any non-null result as the
 * group's result. The caller therefore gets the sign-up's own OK or ERROR status.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.network.ParamNames;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Makes the mailbox confirmed by the secret question of the form (no phone); the result is the
 * status of the sign-up request.
 */
@LogConfig(logLevel = Level.V, logTag = "SecretRegistrationCmd")
public class SecretRegistrationCmd extends MailboxCommand {

    public SecretRegistrationCmd(AccountData account, Context context) {
        addCommand(new SecretSignUp(context, account));
    }

    /**
     * The status of the sign-up request is the result of the group.
     */
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        // A null result leaves the group's result as it was.
        if (result != null) {
            setResult(result);
        }
        return result;
    }

    @ParamNames(names = {"api", "v1", "signup", "secret"})
    static class SecretSignUp extends RegistrationRequest<RegistrationRequest.Params> {
        SecretSignUp(Context context, AccountData account) {
            super(context, new RegistrationRequest.Params(account));
        }
    }
}
