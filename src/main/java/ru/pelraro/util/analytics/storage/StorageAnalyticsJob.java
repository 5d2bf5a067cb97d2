/*
 * Schedules the storage analytics work, with each run creating a StorageAnalyticsCommand for the
 * given context. Equality and hash code go by identity, so two instances never count as the same
 * job even when their names are equal.
 */
package ru.pelraro.util.analytics.storage;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.scheduling.Job;

public class StorageAnalyticsJob extends Job {

    public StorageAnalyticsJob() {
        super("StorageAnalyticsJob");
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new StorageAnalyticsCommand(context);
    }
}
