/*
 * Builds on the authorized group to report commands through a filter. Each accepted command's
 * non-null result becomes the group's result, and each status among those results goes to a
 * listener, which is created on first use and then reused. The reauthorization logic of the parent
 * runs first, inside super.onExecuteCommand.
 */
package ru.pelraro.serverapi;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * An authorized group whose result is that of the commands it accepts; each status they end with
 * also goes to its status listener.
 */
public abstract class CommandFilter extends AuthorizedCommandImpl {

    private StatusListener statusListener;

    /**
     * Uses the constructor that leaves resultOfCommands false, so the parent never sets results
     * itself; results are set only by the filter below.
     */
    public CommandFilter(Context context, boolean background, String login, Timestamp timestamp) {
        super(context, background, login, timestamp);
        // Until a command it accepts has run.
        setResult(new CommandStatus.NOT_EXECUTED<>());
    }

    /**
     * Every command by default.
     */
    protected boolean accepts(Command<?, ?> cmd) {
        return true;
    }

    /**
     * A listener that ignores the statuses by default.
     */
    public StatusListener createStatusListener() {
        return new StatusListener() {
            @Override
            public void onStatus(CommandStatus<?> status, AuthorizedCommandImpl command) {
            }
        };
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        // A refused command passes the checks below too. Its BAD_SESSION or NO_AUTH status is set
        // and sent to the listener before any retry replaces it, while the refresh command's own
        // result is left out by isReauthorization.
        T result = super.onExecuteCommand(command, commandContext);
        // A cancelled or failed command gives no result: the status it ended with stays the group's.
        if (accepts(command) && !isReauthorization(command) && result != null) {
            setResult(result);
            if (result instanceof CommandStatus) {
                // createStatusListener is called at most once per group, the first time an
                // accepted command ends with a status.
                if (statusListener == null) {
                    statusListener = createStatusListener();
                }
                statusListener.onStatus((CommandStatus<?>) result, this);
            }
        }
        return result;
    }

    public interface StatusListener {
        void onStatus(CommandStatus<?> status, AuthorizedCommandImpl command);
    }
}
