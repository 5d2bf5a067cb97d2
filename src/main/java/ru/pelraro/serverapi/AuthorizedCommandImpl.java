/*
 * Runs a queue of commands for one account and renews the session when the server refuses it. Each
 * finished command passes through onExecuteCommand, which records its result. A BAD_SESSION or
 * NO_AUTH result becomes a refresh command through onNetworkError and reauthorize, and after an OK
 * refresh onRefreshed queues the refused command again. The fields failedCommand, refreshCommand
 * and status carry this state from one command to the next, and retried limits each command to one
 * refresh. deliverResult ends the run with the stored failure, and getStatus reports that failure,
 * or OK once it is cleared.
 */
package ru.pelraro.serverapi;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Runs its commands one after another for one account. When a command comes back with NO_AUTH or
 * BAD_SESSION, the account's token is refreshed (the command that the failure names) and the
 * command runs once more; when the refresh fails, the failure becomes the result and the
 * remaining commands are dropped.
 */
@LogConfig(logLevel = Level.D, logTag = "AuthorizedCommandImpl")
public class AuthorizedCommandImpl extends MailboxCommand implements AuthorizationAware {

    private static final Log LOG = Log.getLog(AuthorizedCommandImpl.class);

    protected final Context context;
    private final String login;
    private final Timestamp timestamp;
    /**
     * Set for groups made around given commands: each finished command's result is the group's.
     */
    private final boolean resultOfCommands;
    /**
     * Commands that have already had one refresh. A second refusal of the same command ends the
     * group instead of starting another refresh.
     */
    private final Set<Command<?, ?>> retried = new HashSet<>();
    /**
     * The command most recently refused; it is queued again after a successful refresh.
     */
    private Command<?, ?> failedCommand;
    /**
     * The refresh command that was queued last, compared by identity so that its result is never
     * taken as one of the group's own results.
     */
    private Command<?, ?> refreshCommand;
    private CommandStatus<?> status;
    private CommandContext requestContext;
    /**
     * The result of whichever command finished last, including a refresh command.
     */
    private Object lastResult;

    public AuthorizedCommandImpl(Context context, String login, Timestamp timestamp) {
        this(context, false, login, timestamp);
    }

    /**
     * @param background whether the group runs for the app rather than for the user; kept for the
     *                   subclasses that tell it, the group itself runs the same either way
     */
    public AuthorizedCommandImpl(Context context, boolean background, String login, Timestamp timestamp) {
        this(context, login, timestamp, false);
    }

    public AuthorizedCommandImpl(Context context, Command<?, ?> command, String login, Timestamp timestamp) {
        this(context, login, timestamp, true);
        addCommand(command);
    }

    private AuthorizedCommandImpl(Context context, String login, Timestamp timestamp, boolean resultOfCommands) {
        // Keeps the application context when there is one and falls back to the given context when
        // getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.login = login;
        this.timestamp = timestamp;
        this.resultOfCommands = resultOfCommands;
    }

    /**
     * A group for the account whose result is that of the commands given, and of any added later.
     */
    public static AuthorizedCommandImpl createWith(Context context, String login, Timestamp timestamp, Command<?, ?>... commands) {
        AuthorizedCommandImpl group = new AuthorizedCommandImpl(context, login, timestamp, true);
        for (Command<?, ?> command : commands) {
            group.addCommand(command);
        }
        return group;
    }

    public String getLogin() {
        return login;
    }

    public Timestamp getServerApi() {
        return timestamp;
    }

    public String getAccountLogin() {
        return login;
    }

    public String getAccount() {
        return login;
    }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context;
    }

    /**
     * The context the group runs in, for the commands it makes while running.
     */
    protected CommandContext getRequestContext() {
        return requestContext;
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        // Stored before any command runs, so commands built during the run can read it through
        // getRequestContext.
        requestContext = commandContext;
        return super.onExecute(commandContext);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(command, commandContext);
        lastResult = result;
        // A refresh result only decides whether the refused command runs again. It never becomes
        // the group's result, even when resultOfCommands is set.
        if (command == refreshCommand) {
            onRefreshed(result);
            return result;
        }
        // Set before the refusal checks below, so a refused command's status is the result until a
        // retry or deliverResult replaces it.
        if (resultOfCommands) {
            setResult(result);
        }
        // On BAD_SESSION, onBadSession stores the status itself. On NO_AUTH the status is stored
        // here. Both paths then reach onNetworkError with the same failedCommand.
        if (result instanceof NetworkCommandStatus.BAD_SESSION) {
            failedCommand = command;
            onBadSession((NetworkCommandStatus.BAD_SESSION<?>) result);
        } else if (result instanceof NetworkCommandStatus.NO_AUTH) {
            failedCommand = command;
            status = (CommandStatus<?>) result;
            onNetworkError(((NetworkCommandStatus.NO_AUTH<?>) result).getAuthInfo());
        }
        return result;
    }

    protected void onBadSession(NetworkCommandStatus.BAD_SESSION<?> status) {
        this.status = status;
        onNetworkError(status.getAuthInfo());
    }

    /**
     * Refreshes the session the failure names, once per failed command.
     */
    protected void onNetworkError(NoAuthInfo authInfo) {
        Command<?, ?> refresh = null;
        // Example: command A returns NO_AUTH and retried.add(A) is true, so a refresh is built. If
        // A is refused again after that refresh, add returns false, refresh stays null, and the
        // stored status ends the group.
        if (authInfo != null && failedCommand != null && retried.add(failedCommand)) {
            try {
                refresh = authInfo.createCommand(context);
            } catch (RuntimeException e) {
                LOG.w("No way to refresh the session of " + login, e);
            }
        }
        if (refresh != null) {
            reauthorize(refresh);
        } else {
            deliverResult(status);
        }
    }

    /**
     * Runs the command that renews the session before the failed command runs again.
     */
    protected void reauthorize(Command<?, ?> command) {
        LOG.d("Reauthorizing " + login + " with " + command.getClass().getSimpleName());
        refreshCommand = command;
        // Recorded before it is queued, so that onExecuteCommand can recognise this command when
        // it finishes.
        addCommandAtFront(command);
    }

    /**
     * Whether the command is the one renewing the session, not one of the group's own.
     */
    boolean isReauthorization(Command<?, ?> command) {
        return command == refreshCommand;
    }

    private void onRefreshed(Object result) {
        // Only an OK refresh clears the pending failure, which makes getStatus report OK again,
        // and sends the refused command back through addCommandAtFront. Any other refresh result
        // ends the group with the original refusal, not with the refresh's own status.
        if (result instanceof CommandStatus.OK && failedCommand != null) {
            status = null;
            addCommandAtFront(failedCommand);
        } else {
            deliverResult(status);
        }
    }

    /**
     * Ends the group with the authorization failure.
     */
    protected void deliverResult(CommandStatus<?> result) {
        setResult(result);
        // The result is set before the queue is cleared, so it stays in place once the remaining
        // commands are dropped.
        removeAllCommands();
    }

    /**
     * Takes a command's status as the group's result.
     */
    protected void handleResultStatus(CommandStatus<?> result) {
        setResult(result);
    }

    /**
     * Gives the caller a result before the group ends; later steps may still replace it.
     */
    protected void publishResult(CommandStatus<?> result) {
        setResult(result);
    }

    /**
     * Whether the command that finished last ended OK.
     */
    protected boolean isCompletedSuccessfully() {
        // Since lastResult also records refresh commands, this is true right after an OK refresh,
        // before the refused command has run again.
        return lastResult instanceof CommandStatus.OK;
    }

    public boolean isResultOk() {
        return getResult() instanceof CommandStatus.OK;
    }

    /**
     * OK unless the account's session was refused and could not be renewed.
     */
    @Override
    public CommandStatus<?> getStatus() {
        // A new OK instance is created on each call while no refusal is pending.
        return status == null ? new CommandStatus.OK<>() : status;
    }
}
