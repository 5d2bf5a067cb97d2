/*
 * Wraps one authorize command in ProgressAuthCommand and keeps a typed handle on it, so callers
 * can reach both the command and its result as a CommandStatus.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Runs one authorize command with the login progress steps shown to its observers; its result is
 * the status of that command (ProgressAuthCommand keeps the result of the step it waited on).
 */
public class BaseAuthorizeRequest<C extends AuthorizeRequestCommand> extends ProgressAuthCommand {

    private final Context mContext;
    private final C mCommand;

    public BaseAuthorizeRequest(Context context, C command) {
        super(command);
        // Keeps the application context, so the request does not hold on to an activity.
        mContext = context.getApplicationContext();
        mCommand = command;
    }

    public Context getContext() {
        return mContext;
    }

    public C getCommand() {
        return mCommand;
    }

    /**
     * The status the authorize command ended with; null while it runs.
     */
    public CommandStatus<?> getStatus() {
        Object result = getResult();
        // Any result that is not a CommandStatus, including no result yet, reads as null.
        return result instanceof CommandStatus ? (CommandStatus<?>) result : null;
    }
}
