/*
 * Wraps ShrinkCommand as a schedulable job named "ShrinkJob". Every instance equals every other
 * and hashes by that fixed name, so equality-based bookkeeping treats all ShrinkJobs as one job.
 */
package ru.pelraro.logic.shrink.service;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.scheduling.Job;

public class ShrinkJob extends Job {
    public ShrinkJob() {
        super("ShrinkJob");
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ShrinkJob;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new ShrinkCommand(context);
    }
}
