/*
 * A group with a single step, VerifiedSignUp, queued in the constructor. The overridden
 * onExecuteCommand stores each non-null step result as the group's result. After the run,
 * getResult holds the sign-up step's result, or the error or cancellation status that
 * MailboxCommand records on failure.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Makes the mailbox whose phone the verification service confirmed: the form with that service's
 * token and the PIN the user typed; the result is the status of the sign-up request, the new
 * mailbox's session.
 */
@LogConfig(logLevel = Level.V, logTag = "GetMpopTokenByLibverify")
public class GetMpopTokenByLibverifyTokenCommandGroup extends MailboxCommand {

    public GetMpopTokenByLibverifyTokenCommandGroup(Context context, AccountData account, String token, String pin) {
        addCommand(new VerifiedSignUp(context, account, token, pin));
    }

    /**
     * The status of the sign-up request is the result of the group.
     */
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        // A failed step yields null and has already set an error or cancelled status; skipping
        // null keeps that status from being overwritten.
        if (result != null) {
            setResult(result);
        }
        return result;
    }

    /**
     * Posts to the path given by this annotation, with the params RegistrationRequest.Params takes
     * from the account plus the two fields below.
     */
    @ParamNames(names = {"api", "v1", "signup", "verified"})
    static class VerifiedSignUp extends RegistrationRequest<VerifiedSignUp.Params> {
        VerifiedSignUp(Context context, AccountData account, String token, String pin) {
            super(context, new Params(account, token, pin));
        }

        static class Params extends RegistrationRequest.Params {
            @Param(method = HttpMethod.POST, name = "verify_token")
            private final String mToken;

            @Param(method = HttpMethod.POST, name = "pin")
            private final String mPin;

            /**
             * The token and the pin are stored as given and are not checked for null.
             */
            Params(AccountData accountData, String token, String pin) {
                super(accountData);
                mToken = token;
                mPin = pin;
            }
        }
    }
}
