/*
 * Command whose params are a RequestArbiter; when run, it stops that arbiter, waiting up to the
 * given timeout. It runs on the SYNC executor of a different command context.
 */
package ru.pelraro.arbiter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class StopArbiterCommand extends Command {

    private final long timeout;
    private final TimeUnit unit;

    @Override
    @Nullable
    protected Object onExecute(CommandContext arbiter) {
        return stopArbiter(arbiter);
    }

    public StopArbiterCommand(RequestArbiter params, long timeout, TimeUnit unit) {
        super(params);
        this.timeout = timeout;
        this.unit = unit;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext selector) {
        // Refuses to run inside the arbiter it stops, so another context must supply the executor.
        if (getParams() == selector) {
            throw new IllegalStateException("Unable to execute stop command of arbiter on the same arbiter");
        }
        return selector.getExecutor("SYNC");
    }

    @Nullable
    protected Boolean stopArbiter(CommandContext selector) {
        // The Boolean returned by stop becomes the command's result.
        return ((RequestArbiter) getParams()).stop(timeout, unit);
    }
}
