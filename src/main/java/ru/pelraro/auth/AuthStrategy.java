/*
 * Fixes the order of a token request and leaves three steps to subclasses: createCommand builds
 * the server command, fillResult copies what it got into the result, and createLoginIntentResult
 * gives the fallback. getAuthToken runs the command on the default executor and blocks for its
 * status. It then returns either a Bundle naming the account with the MAIL_RU type, or the
 * fallback.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;

import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.util.log.Log;

/**
 * How the Authenticator gets a token for an account: a command that asks the server for it, the
 * result that command fills in, or, when it cannot, the intent of the login screen.
 */
public abstract class AuthStrategy {

    private static final Log LOG = Log.getLog(AuthStrategy.class);

    /**
     * This class never calls the listener or the app itself; it only hands them out through the
     * getters.
     */
    private final Authenticator.RegistrationListener mRegistrationListener;
    private final AuthApp mAuthApp;

    public AuthStrategy(Authenticator.RegistrationListener registrationListener, AuthApp authApp) {
        mRegistrationListener = registrationListener;
        mAuthApp = authApp;
    }

    public AuthApp getAuthApp() {
        return mAuthApp;
    }

    public Authenticator.RegistrationListener getRegistrationListener() {
        return mRegistrationListener;
    }

    protected abstract Command<?, ?> createCommand(AuthParams authParams, Context context, String accountName, Bundle resultData);

    @NonNull
    public abstract Bundle createLoginIntentResult(Context context, AuthParams authParams);

    /**
     * Puts what the finished command got into the result for the account manager.
     */
    public abstract void fillResult(Command<?, ?> command, Bundle headers);

    /**
     * The host the commands of the strategy go to: the auth host of the own service.
     */
    protected RequestConfig getRequestConfig(Context context, Bundle resultData) {
        return AuthorizeRequestCommand.createAuthHostProvider(context);
    }

    /**
     * Runs the command and waits for it (the account manager calls an authenticator off the main
     * thread): the filled result when the server gave a token, else the login screen's intent.
     */
    @NonNull
    public Bundle getAuthToken(Context context, AuthParams authParams, String accountName, Bundle resultData) {
        Command<?, ?> command = createCommand(authParams, context, accountName, resultData);
        try {
            // get() blocks the calling thread until the command finishes. The status is tested by
            // type, so any status that is not OK falls through to the login intent.
            Object status = command.execute(CommandExecutors.defaultExecutor()).get();
            if (status instanceof CommandStatus.OK) {
                Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
                // The type is always MAIL_RU, whatever authParams.accountType holds.
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, Authenticator.ValidAccountTypes.MAIL_RU.getValue());
                // fillResult runs after the name and type are set, so a subclass can add keys next
                // to them or overwrite them.
                fillResult(command, result);
                return result;
            }
            LOG.w("No token for " + authParams.accountType + ": " + status);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, then falls back to the login intent
            // like any other failure.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOG.e("Token request failed", e);
        }
        // Reached on a status that is not OK, on an interrupt, or on a failed command. A
        // RuntimeException from createCommand or execute is not caught and propagates.
        return createLoginIntentResult(context, authParams);
    }
}
