/*
 * Base command that runs on whatever executor the command context returns for the key "NETWORK".
 * Unless a subclass overrides onExecute or createUnsupportedStatus, it ends with an
 * UNSUPPORTED_OPERATION status.
 */
package ru.pelraro.data.cmd.server;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class NetworkOperationCommand extends Command  {

    public NetworkOperationCommand() {
        super(null);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext contract) {
        return contract.getExecutor("NETWORK");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext contract) {
        return createUnsupportedStatus(contract);
    }

    /**
     * This is a hook for subclasses; the base version ignores the context and builds a new status
     * object on every call.
     */
    @Nullable
    protected CommandStatus createUnsupportedStatus(CommandContext contract) {
        return new CommandStatus.UNSUPPORTED_OPERATION();
    }
}
