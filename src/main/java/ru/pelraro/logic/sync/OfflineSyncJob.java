/*
 * Scheduled job that carries a sync Bundle and turns it into an OfflineSyncCommand when run. The
 * Bundle is wrapped in SerializableBundle, and equality and hash code depend only on that wrapper,
 * so two jobs with equal extras compare equal.
 */
package ru.pelraro.logic.sync;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.serialization.SerializableBundle;

public class OfflineSyncJob extends Job {
    @NonNull
    private final SerializableBundle mExtra;

    public OfflineSyncJob(@NonNull Bundle extra) {
        super("OfflineSyncJob");
        mExtra = new SerializableBundle(extra);
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        // Each run gets a Bundle back from the wrapper through value().
        return new OfflineSyncCommand(context, mExtra.value());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OfflineSyncJob that = (OfflineSyncJob) o;
        return mExtra.equals(that.mExtra);

    }

    @Override
    public int hashCode() {
        return mExtra.hashCode();
    }
}
