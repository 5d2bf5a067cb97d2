/*
 * Parameterless job whose runs create a PollLocalPushesCommand; any two instances are equal, and
 * the hash comes from the fixed job name to stay consistent with that.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.scheduling.Job;

public class PollLocalPushesJob extends Job {

    public PollLocalPushesJob() {
        super("PollLocalPushesJob");
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof PollLocalPushesJob;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        // The cast through raw Command adapts the command to the generic type Job expects.
        return (Command<?, CommandStatus<?>>) (Command) new PollLocalPushesCommand(context);
    }
}
