/*
 * Runs commands as one group and requires at least one of them to be AuthorizationAware; otherwise
 * the constructor throws IllegalArgumentException. The group's status is taken from the first
 * AuthorizationAware command found among its results, so that child's authorization outcome
 * becomes the group's.
 */
package ru.pelraro.data.cmd.server;

import java.util.Map;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.AuthorizationAware;

public class AuthorizedSimultaneousCommandGroup extends CommandGroup implements AuthorizationAware {

    public AuthorizedSimultaneousCommandGroup(Command<?, ?>... commands) {
        super(commands);

        boolean hasChildCommand = containsAuthorizedCommand(commands);
        if (!hasChildCommand) {
            throw new IllegalArgumentException("AuthorizedSimultaneousCommandGroup should be initialized " +
                    "with at least one command implementing AuthorizationAwareCommand interface");
        }
    }

    private boolean containsAuthorizedCommand(Command<?, ?>... commands) {
        for (Command<?, ?> command : commands) {
            if (command instanceof AuthorizationAware) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setResult(Object result) {
        // The raw Map cast lets the untyped result be stored as the command-to-result map through
        // the synchronized setter.
        setResultMap((Map) result);
    }

    synchronized protected void setResultMap(Map<Command<?, ?>, Object> resultMap) {
        super.setResult(resultMap);
    }


    @Override
    public CommandStatus<?> getStatus() {
        // The iteration order of the results map decides which child is used when several are
        // AuthorizationAware. If none appears in the results, the group reports OK.
        for (Map.Entry<Command<?, ?>, Object> entry : getResults().entrySet()) {
            if (entry.getKey() instanceof AuthorizationAware) {
                return ((AuthorizationAware) entry.getKey()).getStatus();
            }
        }
        return new CommandStatus.OK<>();
    }
}
